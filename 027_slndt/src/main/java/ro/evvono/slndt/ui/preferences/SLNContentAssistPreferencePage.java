/*
 * Reuses the base content-assist preference page, passing the SLN plugin instance to the base
 * constructor.
 */
package ro.evvono.slndt.ui.preferences;

import ro.evvono.edt.base.ui.preferences.BaseEContentAssistPreferencePage;
import ro.evvono.slndt.core.SLNDTPlugin;

public class SLNContentAssistPreferencePage extends BaseEContentAssistPreferencePage
{
    /**
     * Default constructor
     */
    public SLNContentAssistPreferencePage()
    {
        super(SLNDTPlugin.getInstance());
    }
}
