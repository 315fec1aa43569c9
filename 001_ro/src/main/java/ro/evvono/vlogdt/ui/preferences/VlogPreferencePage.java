package ro.evvono.vlogdt.ui.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.vlogdt.core.VlogPlugin;

/**
 * Base preference page class. This defines only the description and the default
 * button setup.
 * 
 */
public class VlogPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public VlogPreferencePage() {
		super(FLAT);
		setPreferenceStore(VlogPlugin.getInstance().getPreferenceStore());
		setDescription("General Settings for Verilog Development Tools");

		// This page only shows a description, so it offers no Restore Defaults or Apply buttons.
		noDefaultAndApplyButton();
	}

	/**
	 * Since the base preference page has no fields, we don't create any.
	 */
	public void createFieldEditors() {
	}

	/**
	 * IWorkbenchPreferencePage interface implementation.
	 */
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite _parent) {
		// Returns no control. The page shows only the description set in the constructor.
		return null;
	}
	
}
