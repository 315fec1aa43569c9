/*
 * Provides the top-level VHDL preference page, which shows only its description.
 * createFieldEditors adds nothing, and noDefaultAndApplyButton removes the Restore Defaults and
 * Apply buttons.
 */
package ro.evvono.vhdldt.ui.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.vhdldt.core.VhdlPlugin;

public class VhdlPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public VhdlPreferencePage() {
		super(GRID);
		setPreferenceStore(VhdlPlugin.getInstance().getPreferenceStore());
		setDescription("General Settings for VHDL Development Tools");
		noDefaultAndApplyButton();
	}

	public void createFieldEditors() {

	}

	public void init(IWorkbench workbench) {
	}
}
