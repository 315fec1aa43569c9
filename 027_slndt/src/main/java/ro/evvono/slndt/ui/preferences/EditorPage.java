/*
 * Reuses the base editor preference page, binding it to the SLN plugin instance and a fixed page
 * title.
 */
package ro.evvono.slndt.ui.preferences;

import ro.evvono.edt.base.ui.preferences.BaseEditorPage;
import ro.evvono.slndt.core.SLNDTPlugin;

public class EditorPage extends BaseEditorPage
{
    /**
     * Simple constructor
     */
    public EditorPage()
    {
        super(SLNDTPlugin.getInstance(), "General Settings for SLN Editor");
    }
}
