/*
 * Defines the top-level PSS preference page, bound to the PSS plugin store. It shows only a
 * description, adds no field editors and hides the Restore Defaults and Apply buttons.
 */
package ro.evvono.pssdt.ui.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.pssdt.core.PSSPlugin;

public class PSSPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage
{
	public PSSPreferencePage()
	{
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(PSSPlugin.getDefault().getPreferenceStore());
		setDescription("General Settings for PSS Development Tools");
		noDefaultAndApplyButton();
	}

	public void init(IWorkbench workbench)
	{
	}

	@Override
	public void createFieldEditors()
	{
	}
}
