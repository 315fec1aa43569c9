/*
 * Configures the types view for SLN. The plugin config is passed to the base constructor and also
 * returned by getPluginConfig, along with the SLN language kind and a tree-wrapper node filter.
 */
package ro.evvono.slndt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractETypesViewContributor;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 *  Class used to extend AbstractETypesViewContributor for SLN files
 */
public class SLNTypesViewContributor extends AbstractETypesViewContributor {

    public SLNTypesViewContributor() {
        // The base receives the same SLN config at construction that getPluginConfig returns
        // later.
        super(SLNPluginConfig.getInstance());
    }
    
    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.SLN;
    }

    @Override
    public IEPluginConfig getPluginConfig() {
        return SLNPluginConfig.getInstance();
    }

    @Override
    public boolean adaptsTo(Object pObj) {
        return (pObj instanceof RfTreeElementWrapper); 
    }
}
