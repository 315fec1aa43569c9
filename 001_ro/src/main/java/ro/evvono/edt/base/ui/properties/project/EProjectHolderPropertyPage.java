/*
 * A property page with fixed description and message text and no controls of its own, since
 * createContents returns null.
 */
package ro.evvono.edt.base.ui.properties.project;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Holder page for the e Language project properties.
 * 
 */
public class EProjectHolderPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	public String getDescription() {
		return "Configure e Language Project Settings.";
	}
	
	public String getMessage() {
		return "e Language Settings";
	}
	
	public EProjectHolderPropertyPage() {
		super();
		// Removes the Restore Defaults and Apply buttons, as the page has nothing to edit.
		noDefaultAndApplyButton();
	}
	
	
	@Override
    protected Control createContents(Composite parent) {
		return null;
	}
}
