package ro.evvono.vlogdt.linter.launch;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

/**
 * This is used as a selection listener for the radio button used to select the lint project corresponding radio button
 * in the dialog used to specify the laucher's behavior.
 * 
 * @see {@link SelectionListener}
 * @see {@link FileButtonSelectionListener}
 * @see {@link SVLintLaunchConfigurationDelegate.LintingModeInputDialog}
 */
class ProjectButtonSelectionListener implements SelectionListener {
	/**
	 * The listener writes its choice straight into the dialog's lintProject field.
	 */
	final SVLintLaunchConfigurationDelegate.LintingModeInputDialog dialog;
	private final Button projectButton;

	/**
	 * Constructor
	 * 
	 * @param dialog
	 *            - the dialog used for input
	 * @param button
	 *            - the button that causes a full project lint
	 * @see {@link SVLintLaunchConfigurationDelegate.LintingModeInputDialog}
	 */
	ProjectButtonSelectionListener(SVLintLaunchConfigurationDelegate.LintingModeInputDialog dialog, Button button) {
		this.dialog = dialog;
		this.projectButton = button;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Only a selection sets the flag, because deselection events are ignored; the paired file
		// listener sets it back to false.
		if (projectButton.getSelection()) {
			dialog.lintProject = true;
		}
	}

	/**
	 * A default selection is handled the same way as a normal selection.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
		widgetSelected(event);

	}
}
