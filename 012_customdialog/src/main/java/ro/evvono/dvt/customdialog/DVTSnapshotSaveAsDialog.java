package ro.evvono.dvt.customdialog;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Prompts for a snapshot name, offering the existing names and asking for confirmation before
 * overwriting one.
 */
public class DVTSnapshotSaveAsDialog extends Dialog {
	private String title;

	// value entered into the combo
	private String value = "";

	// the validator
	private IInputValidator validator;

	// error message widget.
	private Text errorMessageText;
	private String errorMessage;
	private Map<String, Boolean> fSnapshotReadOnlyMap;
	private Combo fSnapshotCombo;
	private String message;

	public DVTSnapshotSaveAsDialog(Shell parentShell, String defaultName, Map<String, Boolean> snapshotReadOnlyMap) {
		super(parentShell);
		title = "Save snapsot as...";
		message = "Save " + defaultName + " under new name:";
		fSnapshotReadOnlyMap = snapshotReadOnlyMap;
		value = defaultName;
		validator = new IInputValidator() {
			
			@Override
			public String isValid(String newText) {
				if (newText == null || newText.isEmpty()) {
					return "Please fill in a snapshot name.";
				}
				// Tests the field value, not newText; both listeners copy the combo text into
				// value before validating, so the two are equal here.
				if(fSnapshotReadOnlyMap.get(value) != null && fSnapshotReadOnlyMap.get(value)){
					return "The selected snapshot is read-only.";
				}
				if(value.equals("default")){
					return "Cannot overwrite default snapshot.";
				}
				return null;
			}
		};
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			value = fSnapshotCombo.getText();
			// Entering an existing name asks for confirmation; declining returns and leaves the
			// dialog open.
			if (fSnapshotReadOnlyMap.keySet().contains(value)) {
				boolean confirm = MessageDialog.openConfirm(
						Utils.getActiveShell(),
						"Overwrite Snapshot",
						"Are you sure you want to overwrite the existing "
								+ value + " snapshot?");
				if (!confirm) {
					return;
				}
				// okPressed closes the dialog, and buttonPressed below then runs okPressed a
				// second time.
				super.okPressed();
			}
		} else {
			// A null value is how callers recognise a cancel.
			value = null;
		}
		super.buttonPressed(buttonId);
	}

	/*
	 * (non-Javadoc) Method declared in Window.
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		// do this here because setting the text will set enablement on the ok
		// button
		fSnapshotCombo.setFocus();
		// Items are reset unsorted here, replacing the sorted list from createDialogArea; setText
		// then fires the modify listener, which validates and sets the OK button.
		if (value != null) {
			fSnapshotCombo.setItems(fSnapshotReadOnlyMap.keySet().toArray(
					new String[fSnapshotReadOnlyMap.keySet().size()]));
			fSnapshotCombo.setText(value);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		if (message != null) {
			Label label = new Label(composite, SWT.WRAP);
			label.setText(message);
			GridData data = new GridData(GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_CENTER);
			data.widthHint = convertHorizontalDLUsToPixels(300);
			label.setLayoutData(data);
			label.setFont(parent.getFont());
		}

		
		// Parented to the shell's button-area parent, not the composite, so it sits outside the
		// label and error layout.
		fSnapshotCombo = new Combo(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.FILL, SWT.END).applyTo(fSnapshotCombo);
		String[] snapshotNames = fSnapshotReadOnlyMap.keySet().toArray(
				new String[fSnapshotReadOnlyMap.keySet().size()]);
		Arrays.sort(snapshotNames);
		fSnapshotCombo.setItems(snapshotNames);
		fSnapshotCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				value = fSnapshotCombo.getText();
				validateInput();
			}
		});
		fSnapshotCombo.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				value = fSnapshotCombo.getText();
				validateInput();
			}
		});
		
		errorMessageText = new Text(composite, SWT.READ_ONLY | SWT.WRAP | SWT.BORDER);
		errorMessageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		DVTColorUtil.INSTANCE.setBackground(
				errorMessageText,
				DVTColorUtil.INSTANCE.getBackground(errorMessageText.getParent()), true);
		setErrorMessage(errorMessage);
		applyDialogFont(composite);
		return composite;
	}

	/**
	 * Returns the string typed into this input dialog.
	 *
	 * @return the input string
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Validates the input.
	 * <p>
	 * The default implementation of this framework method delegates the request
	 * to the supplied input validator object; if it finds the input invalid,
	 * the error message is displayed in the dialog's message line. This hook
	 * method is called whenever the text changes in the input field.
	 * </p>
	 */
	protected void validateInput() {
		String errorMessage = null;
		if (validator != null) {
			errorMessage = validator.isValid(fSnapshotCombo.getText());
		}
		setErrorMessage(errorMessage);
		// important not to treat "" (blank error) the same as null
		// (no error)
		getButton(IDialogConstants.OK_ID).setEnabled(errorMessage == null);
	}

	/**
	 * Sets or clears the error message. If not <code>null</code>, the OK button
	 * is disabled.
	 * 
	 * @param errorMessage
	 *            the error message, or <code>null</code> to clear
	 * 
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		if (errorMessageText != null && !errorMessageText.isDisposed()) {
			// The blank two-line text reserves room for the error line so the dialog does not
			// resize when an error appears.
			errorMessageText.setText((errorMessage == null) ? " \n " : errorMessage); //$NON-NLS-1$
			boolean hasError = errorMessage != null
					&& (StringConverter.removeWhiteSpaces(errorMessage))
							.length() > 0;
			errorMessageText.setEnabled(hasError);
			errorMessageText.setVisible(hasError);
			DVTColorUtil.INSTANCE.setBackground(errorMessageText, hasError? DVTUiUtils.COLOR_RED: DVTColorUtil.INSTANCE.getBackground(errorMessageText.getParent()));
			DVTColorUtil.INSTANCE.setForeground(errorMessageText, hasError? DVTUiUtils.COLOR_BLACK: DVTColorUtil.INSTANCE.getDefaultForeground(errorMessageText));
			errorMessageText.getParent().update();
			// Access the ok button by id, in case clients have overridden button creation.
			Control button = getButton(IDialogConstants.OK_ID);
			if (button != null) {
				button.setEnabled(errorMessage == null);
			}
		}
	}
	
	public String getResult(){
		return value;
	}
}
