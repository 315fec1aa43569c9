/*
 * Hooks the coverage view up for SLN by supplying the language kind, the SLN plugin config and a
 * node filter.
 */
package ro.evvono.slndt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractECoverageViewContributor;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * Implements the AbstractECoverageViewContributor for SLN files
 */
public class SLNCoverageViewContributor extends AbstractECoverageViewContributor {
  
    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.SLN;
    }

    @Override
    public boolean adaptsTo(Object pNode) {
        // Only SLN reflection tree wrappers pass; null and every other node type return false.
        return (pNode instanceof RfTreeElementWrapper);
    }

    @Override
    public IEPluginConfig getPluginConfig() {
        return SLNPluginConfig.getInstance();
    }
}
