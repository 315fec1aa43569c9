/*
 * Gives the GUI search the SLN plugin config and the SLN project nature id.
 */
package ro.evvono.slndt.model.reflection.views;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractEGUISearchContributor;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * Implements the AbstractEGUISearchContributor for SLN files
 */
public class SLNGUISearchContributor extends AbstractEGUISearchContributor {

    @Override
    public IEPluginConfig getPluginConfig() {
        return SLNPluginConfig.getInstance();
    }

    @Override
    public String getNature() {
        // This is the same nature id that the reflection and search contributors return, so the
        // three must be kept in step.
        return "ro.evvono.slndt.slnnature";
    }
}
