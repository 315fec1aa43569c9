/*
 * Provides a flat field-editor preference page with no editors, bound to the given plugin's store
 * and showing only its description, with the Default and Apply buttons removed.
 */
package ro.evvono.edt.base.ui.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class BaseEPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

    public BaseEPreferencePage(AbstractUIPlugin plugin, String description)
    {
        super(FieldEditorPreferencePage.FLAT);
        setPreferenceStore(plugin.getPreferenceStore());
        setDescription(description);
        noDefaultAndApplyButton();
    }

    public void init(IWorkbench workbench)
    {
    }

    public void createFieldEditors()
    {
    }

    @Override
    protected Control createContents(Composite parent)
    {
        super.createContents(parent);
        // The contents are still built by super, but null is handed back instead of the control.
        return null;
    }
}
