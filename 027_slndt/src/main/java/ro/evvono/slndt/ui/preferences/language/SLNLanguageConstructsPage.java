/*
 * Sets up a field-editor page in GRID layout bound to the plugin preference store, with a
 * description and with the Restore Defaults and Apply buttons removed. createContents calls
 * createHeader, whose body is empty, and returns null; performOk always returns true, and init,
 * performDefaults and createFieldEditors have empty bodies.
 */
package ro.evvono.slndt.ui.preferences.language;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.slndt.core.SLNDTPlugin;

/** 
 * This class represents the sln specific preference page located on Windows->Preferences->SLN->Language Constructs
 * 
 */
public class SLNLanguageConstructsPage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public SLNLanguageConstructsPage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(SLNDTPlugin.getInstance().getPreferenceStore());
		setDescription("SLN Settings for Syntactic Constructs");
		// remove the 'Restore Defaults' and 'Apply' buttons:
		noDefaultAndApplyButton();
	}
	
	protected Control createContents(Composite _parent) {
		createHeader(_parent);
		
		
		// Returns null instead of a control.
		return null;
	}

	@Override
	protected void performDefaults() {
		
	}
	
	
	@Override
	public boolean performOk() {
		// Reports success without storing anything.
		return true;
	}
	
	@Override
	public void init(IWorkbench _workbench) {
		
	}
	
	@Override
	protected void createFieldEditors() {
		
	}
	
	private void createHeader(Composite contents) {
		

	}


	
}
