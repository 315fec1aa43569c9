package ro.evvono.msdldt.ui.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.msdldt.core.MSDLPlugin;

/**
 * Represents the MSDL Development Tools Preference Page.
 */
public class MSDLPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	/**
	 * Constructor
	 */
	public MSDLPreferencePage() {
		// Top level MSDL page with only a description; noDefaultAndApplyButton hides Restore
		// Defaults and Apply since there is nothing to store.
		super(GRID);
		IPreferenceStore store = MSDLPlugin.getInstance().getPreferenceStore();
		setPreferenceStore(store);
		setDescription("General Settings for M-SDL Development Tools");

		noDefaultAndApplyButton();
	}

	/**
	 * This page has no field editors of its own.
	 */
	public void createFieldEditors() {
	}

	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

}
