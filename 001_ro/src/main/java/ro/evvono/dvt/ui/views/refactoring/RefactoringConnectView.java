/*
 * An Eclipse workbench view part that registers under its ID, but its control creation and focus
 * handling are both empty.
 */
package ro.evvono.dvt.ui.views.refactoring;

import org.eclipse.ui.part.ViewPart;

public class RefactoringConnectView extends ViewPart {

	/**
	 * The ID of the view.
	 */
	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.RefactoringConnectView";

	/**
	 * Leaves the parent composite without any widgets.
	 */
	@Override
	public void createPartControl(org.eclipse.swt.widgets.Composite parent) {
	}

	@Override
	public void setFocus() {
	}

}
