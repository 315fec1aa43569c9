/*
 * Hooks the compile-order view up for SLN by supplying the language kind, the SLN plugin config
 * and a node filter.
 */
package ro.evvono.slndt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractECompileOrderViewContributor;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * Implements the AbstractECompileOrderViewContributor for SLN files
 */
public class SLNCompileOrderViewContributor extends AbstractECompileOrderViewContributor {
  
    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.SLN;
    }

    @Override
    public IEPluginConfig getPluginConfig() {
        return SLNPluginConfig.getInstance();
    }

    @Override
    public boolean adaptsTo(Object pNode) {
        // Only SLN reflection tree wrappers pass; null and every other node type return false.
        return (pNode instanceof RfTreeElementWrapper);
    }

}
