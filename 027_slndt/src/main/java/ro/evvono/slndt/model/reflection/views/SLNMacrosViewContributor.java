/*
 * Makes the macros view available for SLN by supplying the language kind and the plugin config.
 */
package ro.evvono.slndt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.views.AbstractEMacrosViewContributor;
import ro.evvono.edt.base.model.reflection.views.ELanguageElement;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * Implements the AbstractEMacrosViewContributor for SLN files
 */
public class SLNMacrosViewContributor extends AbstractEMacrosViewContributor {
    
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
        // Unlike the other SLN view contributors, this one accepts any reflection named element or
        // language element rather than tree wrappers. Null matches neither type and returns false.
        if (pObj instanceof RfNamedElement || pObj instanceof ELanguageElement) {
            return true;
        }
        return false;
    }
}
