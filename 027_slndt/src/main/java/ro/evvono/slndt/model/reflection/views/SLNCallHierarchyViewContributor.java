/*
 * Connects the call-hierarchy view to SLN by its language kind and plugin config, and accepts only
 * SLN reflection tree wrappers.
 */
package ro.evvono.slndt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractECallHierarchyViewContributor;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * Implements AbstractECallHierarchyViewContributor for SLN files
 */
public class SLNCallHierarchyViewContributor extends AbstractECallHierarchyViewContributor {
    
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
        // Any other node type returns false, and so does null, because instanceof is false for
        // null.
        return (pNode instanceof RfTreeElementWrapper);
    }

    /**
     * Left empty, as is the caller variant below, so no filtering is applied to callee or caller
     * trees for SLN.
     */
    @Override
    public void applyCalleeFilters(IDVTElementWrapper pTree) {
        
    }

    @Override
    public void applyCallerFilters(IDVTElementWrapper pTree) {
        
    }
}
