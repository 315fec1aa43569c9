/*
 * Preference page with no controls that hides the Defaults and Apply buttons.
 */
package ro.evvono.vlogdt.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * XVM Field Editor Preferences Page.
 * 
 */
public class XVMFieldEditorPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public void init(IWorkbench workbench) {		
		noDefaultAndApplyButton();
	}

	/** {@inheritDoc} */
	protected Control createContents(Composite parent) {
		// No control is created, so the page body stays empty.
		return null;
	}
}
