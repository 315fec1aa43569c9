/*
 * Defines a property page that has no controls of its own, only a fixed description and message,
 * with the Default and Apply buttons turned off.
 */
package ro.evvono.slndt.ui.properties.project;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class SLNProjectHolderPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	public String getDescription() {
		return "Configure SLN Project Settings.";
	}

	public String getMessage() {
		return "SLN Settings";
	}

	public SLNProjectHolderPropertyPage() {
		// This must run before the page's controls are created, so the constructor is where it
		// takes effect.
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(Composite parent) {
		return null;
	}

}
