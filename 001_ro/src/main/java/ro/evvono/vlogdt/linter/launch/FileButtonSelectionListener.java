package ro.evvono.vlogdt.linter.launch;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

/**
 * This is used as a selection listener for the radio button used to lint just the current file. The radio button is
 * present in the dialog used to specify the laucher's behavior.
 * 
 * @see {@link ProjectButtonSelectionListener}
 * @see {@link SelectionListener}
 * @see {@link SVLintLaunchConfigurationDelegate.LintingModeInputDialog}
 */
class FileButtonSelectionListener implements SelectionListener {
	/**
	 * The listener writes its choice straight into the dialog's lintProject field.
	 */
	final SVLintLaunchConfigurationDelegate.LintingModeInputDialog dialog;
	private final Button fileButton;

	/**
	 * Constructor
	 * 
	 * @param dialog
	 *            - the dialog used for input
	 * @param button
	 *            - the button that causes only the current file to be linted
	 * @see {@link SVLintLaunchConfigurationDelegate.LintingModeInputDialog}
	 */
	FileButtonSelectionListener(SVLintLaunchConfigurationDelegate.LintingModeInputDialog dialog, Button button) {
		this.dialog = dialog;
		this.fileButton = button;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Only a selection clears the flag, because deselection events are ignored; the paired
		// project listener sets it to true.
		if (fileButton.getSelection()) {
			dialog.lintProject = false;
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
