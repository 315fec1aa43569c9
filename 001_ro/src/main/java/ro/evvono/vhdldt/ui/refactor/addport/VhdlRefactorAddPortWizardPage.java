/*
 * Builds and validates the single options page of the add-port refactoring, collecting the port's
 * name, direction, type and width. Each edit of a text field runs updateAndValidate, which copies
 * all three texts into the shared wizard input and then runs checkValid. checkValid sets either a
 * blocking error or a non-blocking warning on the page and switches the wizard's forced preview on
 * or off. Direction is written into the input directly by the radio buttons. The text fields are
 * created in createControl, so validation can only run after it.
 */
package ro.evvono.vhdldt.ui.refactor.addport;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.fieldassist.ContentAssistCommandAdapter;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.ui.refactor.connect.CustomTextContentAdapter;
import ro.evvono.dvt.ui.refactor.connect.ViewerContentProposalProvider;
import ro.evvono.dvt.ui.widget.utils.DVTWidgetContentAssistProposalProvider;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorAddWizardInput;

public class VhdlRefactorAddPortWizardPage extends UserInputWizardPage {

	private VhdlRefactorAddWizardInput wizardInput;

	private Text portNameText;

	private Text portTypeText;

	private Text portWidthText;

	/**
	 * When true, the name field is shown but disabled, so the name supplied in the input is kept.
	 */
	private boolean isTriggeredFromQF;

	public VhdlRefactorAddPortWizardPage(String name,
			VhdlRefactorAddWizardInput userInput, boolean isTriggeredFromQF) {
		super(name);
		this.wizardInput = userInput;
		this.isTriggeredFromQF = isTriggeredFromQF;
	}

	@Override
	public void createControl(Composite parent) {
		// One listener is shared by the name, type and width fields, so any edit revalidates the
		// whole page.
		ModifyListener ml = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateAndValidate();
			}
		};
		// Read once before the radio buttons exist; setButtonSelection compares each button
		// against this value, and later clicks overwrite the mode.
		String direction = wizardInput.getMode();

		Composite result = new Composite(parent, SWT.NONE);
		setControl(result);
		GridLayout layout = new GridLayout(2, false);
		result.setLayout(layout);

		// Port name
		Label label = new Label(result, SWT.NONE);
		label.setText("Port name:");
		portNameText = new Text(result, SWT.BORDER);
		portNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		portNameText.setText(wizardInput.getName());
		portNameText.addModifyListener(ml);
		if(isTriggeredFromQF){
			portNameText.setEnabled(false);
		}

		// Port direction
		label = new Label(result, SWT.NONE);
		label.setText("Port direction:");
		Composite composite = new Composite(result, SWT.NONE);
		composite.setLayout(new GridLayout(5, true));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		Button inputBtn = new Button(composite, SWT.RADIO);
		inputBtn.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		inputBtn.setText("in");
		inputBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				wizardInput.setMode("in");
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		setButtonSelection(direction, "in", inputBtn);

		Button outputBtn = new Button(composite, SWT.RADIO);
		outputBtn.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		outputBtn.setText("out");
		outputBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				wizardInput.setMode("out");
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		setButtonSelection(direction, "out", outputBtn);

		Button inoutBtn = new Button(composite, SWT.RADIO);
		inoutBtn.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		inoutBtn.setText("inout");
		inoutBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				wizardInput.setMode("inout");
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		setButtonSelection(direction, "inout", inoutBtn);

		Button noneBtn = new Button(composite, SWT.RADIO);
		noneBtn.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		noneBtn.setText("none");
		noneBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The "none" choice is stored as an empty string, which setButtonSelection maps
				// back to this button.
				wizardInput.setMode("");
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		setButtonSelection(direction, "none", noneBtn);

		// Port type
		label = new Label(result, SWT.NONE);
		label.setText("Port type:");
		portTypeText = new Text(result, SWT.BORDER);
		portTypeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		portTypeText.setText(wizardInput.getType());
		portTypeText.addModifyListener(ml);

		CustomTextContentAdapter contentAdapter = new CustomTextContentAdapter();
		// Type proposals come from the project that was last selected when the page is built; the
		// list is computed once and does not follow later project changes.
		VhdlRefactorAddPortAlgorithm addPortAlgorithm = new VhdlRefactorAddPortAlgorithm(
				wizardInput, DVTPlugin.getSelectionManager()
						.getLastSelectedProject());
		ViewerContentProposalProvider findProposer = new ViewerContentProposalProvider(
				addPortAlgorithm
						.getTypeNames(DVTPlugin
								.getSelectionManager()
								.getLastSelectedProject()));

		// Attaches content assist to the type field; the popup opens on any character returned by
		// getAutoactivationChars.
		new ContentAssistCommandAdapter(
				portTypeText, contentAdapter, findProposer,
				"org.eclipse.ui.edit.text.contentAssist.proposals",
				getAutoactivationChars(), true);

		// Port width
		label = new Label(result, SWT.NONE);
		label.setText("Port width:");
		portWidthText = new Text(result, SWT.BORDER);
		portWidthText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		portWidthText.setText(wizardInput.getDescription());
		portWidthText.setMessage("e.g. 7 downto 0");
		portWidthText.addModifyListener(ml);

		TextContentAdapter widthAdapter = new TextContentAdapter();
		// Width assist offers only the two VHDL range keywords, so a range such as "7 downto 0" is
		// completed by keyword.
		String[] widthProposals = new String[] { "to", "downto" };
		DVTWidgetContentAssistProposalProvider widthProposer = new DVTWidgetContentAssistProposalProvider(
				widthProposals);
		new ContentAssistCommandAdapter(portWidthText, widthAdapter,
				widthProposer,
				"org.eclipse.ui.edit.text.contentAssist.proposals",
				getAutoactivationChars(), true);

		// Validates the prefilled values so the page shows the right message and completion state
		// before the user types.
		updateAndValidate();
	}

	/**
	 * Selects the button whose label equals the given direction and writes that direction back to
	 * the input. For example, with an empty direction only the "none" button matches, and the mode
	 * is set to "". A direction matching no label leaves every button unselected and the mode
	 * unchanged.
	 */
	private void setButtonSelection(String givenDirection,
			String buttonDirection, Button button) {
		if (buttonDirection.equals(givenDirection)) {
			button.setSelection(true);
			wizardInput.setMode(buttonDirection);
		} else if (givenDirection.equals("") && "none".equals(buttonDirection)) {
			button.setSelection(true);
			wizardInput.setMode("");
		}
	}

	/**
	 * Letters, digits and the backspace character (code 8), so the proposals also refresh when
	 * text is deleted.
	 */
	protected char[] getAutoactivationChars() {
		String lowercaseLetters = "abcdefghijklmnopqrstuvwxyz";
		String uppercaseLetters = lowercaseLetters.toUpperCase();
		String numbers = "0123456789";
		String delete = new String(new char[] { 8 }); // Backspace delete
		String allChars = lowercaseLetters + uppercaseLetters + numbers + delete;
		return allChars.toCharArray();
	}

	private void updateAndValidate() {
		String portName = portNameText.getText();
		// A name starting with a backslash is stored with one trailing space, e.g. "\foo" becomes
		// "\foo ". Only the stored copy changes and the field text is left alone, so repeated
		// edits don't add more spaces.
		if (!portName.isEmpty() && portName.charAt(0) == '\\') {
			portName = portName + " ";
		}
		wizardInput.setName(portName);
		wizardInput.setType(portTypeText.getText());
		wizardInput.setDescription(portWidthText.getText());
		checkValid();
	}

	/**
	 * A valid identifier returns true and leaves the message alone. An invalid one shows the
	 * warning, forces the preview and returns false, while the page stays complete.
	 */
	private boolean validateField(String field, String warning) {
		if (RfReferencesUtils.isValidIndentifierName(field)) {
			return true;
		} else {
			setWarning(warning);
			RefactoringWizard wizard = (RefactoringWizard) getWizard();
			wizard.setForcePreviewReview(true);
			return false;
		}
	}

	/**
	 * Checks run in order and only the first failure is reported. An empty name is an error and
	 * blocks Finish. An invalid name or type is a warning with forced preview. A name clash is a
	 * warning that leaves the preview flag as it was. Passing every check clears the messages and
	 * stops forcing the preview.
	 */
	private void checkValid() {
		String portName = wizardInput.getName();
		String portType = wizardInput.getType();
		IRfDesignElement element = wizardInput.getDesignElement();

		if (portName.isEmpty()) {
			setError("You must provide a name for the new port");
			return;
		}

		String portNameWarning = "Port name is not a valid identifier, "
				+ "prefix with '\\' to escape it. It is mandatory to "
				+ "preview the changes.";
		if (!validateField(portName, portNameWarning)) {
			return;
		}

		String portTypeWarning = "Port type is not a valid identifier, "
				+ "prefix with '\\' to escape it. It is mandatory to "
				+ "preview the changes.";
		if (!validateField(portType, portTypeWarning)) {
			return;
		}

		// A non-null result means the name is already declared in this design element; it is
		// reported as a warning only, so the user can still finish.
		IRfNamedElement existingField = element.getSignalWithPrefix(portName, 1);
		if (existingField != null) {
			String message = "There is already a " + existingField.getKindName()
					+ " with the same name in this "
					+ element.getKindName() + "."
					+ "\nThe original declaration will not be removed!";
			setWarning(message);
			return;
		}
		resetErrorMessage();
		((RefactoringWizard) getWizard()).setForcePreviewReview(false);
	}

	/**
	 * Clears both the message and the error and marks the page complete; setWarning and setError
	 * call it first so an earlier message never lingers.
	 */
	private void resetErrorMessage() {
		setMessage(null);
		setErrorMessage(null);
		setPageComplete(true);
	}

	private void setWarning(String warning) {
		resetErrorMessage();
		setMessage(warning, WARNING);
		setPageComplete(true);
	}

	/**
	 * The page is complete only when the error is null; checkValid always passes text here, so
	 * Finish stays disabled until the name is non-empty.
	 */
	private void setError(String error) {
		resetErrorMessage();
		setErrorMessage(error);
		setPageComplete(error == null);
	}

}
