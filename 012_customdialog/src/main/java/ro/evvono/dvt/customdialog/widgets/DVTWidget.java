/*
 * Abstract base for the custom dialog's input widgets. Each is a zero-margin composite that
 * exposes a value and a separate string representation, and finds its owning dialog by walking up
 * the parent chain.
 */
package ro.evvono.dvt.customdialog.widgets;

import com.swtxml.tinydom.Tag;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.customdialog.DVTCustomDialog;

public abstract class DVTWidget extends Composite {

	public DVTWidget(Composite parent, int style) {
		super(parent, style);

		// this is the most compact layout
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
	}

	public abstract void init(Tag tree);

	public abstract String getValue();
	public abstract void setValue(String string);

	public abstract String getStringRepresentation();
	public abstract void setStringRepresentation(String string);

	public IProject getProject() {
		final DVTCustomDialog dialog = getDialog();
		if (dialog == null)
			return null;

		return dialog.getProject();
	}

	/**
	 * The walk starts at the parent, not at this widget. It returns the first ancestor whose
	 * "dvt_custom_dialog_key" data is a DVTCustomDialog, or null if there is none; getProject
	 * passes that null on.
	 */
	public DVTCustomDialog getDialog() {
		Composite parent = this;
		while((parent = parent.getParent()) != null) {
			Object data = parent.getData("dvt_custom_dialog_key");
			if(data instanceof DVTCustomDialog)
				return (DVTCustomDialog)data;
		}

		return null;
	}
}
