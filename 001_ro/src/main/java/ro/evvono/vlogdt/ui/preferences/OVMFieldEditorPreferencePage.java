/*
 * Preference page whose constructor only passes 0 to XVMParentPreferencePage.
 */
package ro.evvono.vlogdt.ui.preferences;

public class OVMFieldEditorPreferencePage extends XVMParentPreferencePage {

	public OVMFieldEditorPreferencePage() {
		super(0);
	}

}
