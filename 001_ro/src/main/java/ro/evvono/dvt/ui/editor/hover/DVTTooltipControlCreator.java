package ro.evvono.dvt.ui.editor.hover;

import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Shell;

/**
 * Makes the tooltip controls of the editors; a focusable tooltip tells how to focus it.
 */
public class DVTTooltipControlCreator implements IInformationControlCreator {

	private final boolean fFocusable;

	public DVTTooltipControlCreator(boolean focusable) {
		fFocusable = focusable;
	}

	@Override
	public IInformationControl createInformationControl(Shell parent) {
		// A non-focusable tooltip gets a null status text, so no line tells how to focus it.
		return new DVTInformationControl(parent, fFocusable ? "Press 'F2' to focus" : null);
	}
}
