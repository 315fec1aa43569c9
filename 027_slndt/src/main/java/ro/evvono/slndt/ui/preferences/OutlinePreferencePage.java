/*
 * Reuses the base outline preference page, binding it to the SLN plugin instance and the SLN
 * plugin config singleton.
 */
package ro.evvono.slndt.ui.preferences;

import ro.evvono.edt.base.ui.preferences.BaseOutlinePreferencePage;
import ro.evvono.slndt.core.SLNDTPlugin;
import ro.evvono.slndt.core.SLNPluginConfig;

public class OutlinePreferencePage extends BaseOutlinePreferencePage
{
    /**
     * Constructor
     */
    public OutlinePreferencePage()
    {
        super(SLNDTPlugin.getInstance(), SLNPluginConfig.getInstance());
    }
}
