package ro.evvono.dvt.utils;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Shell;

/**
 * Element list selection dialog that may be told to grow with its content.
 */
public class ElementListSelectionDialog extends org.eclipse.ui.dialogs.ElementListSelectionDialog {

	/**
	 * Defaults to false; this class only keeps the flag and reports it through isAutoResizeable.
	 */
	private boolean fAutoResizeable;

	public ElementListSelectionDialog(Shell parent, ILabelProvider renderer) {
		super(parent, renderer);
	}

	public void setAutoResizeable(boolean autoResizeable) {
		fAutoResizeable = autoResizeable;
	}

	public boolean isAutoResizeable() {
		return fAutoResizeable;
	}
}
