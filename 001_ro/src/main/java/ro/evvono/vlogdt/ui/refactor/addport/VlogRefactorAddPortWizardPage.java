/*
 * Builds the input page of a refactoring wizard that adds a new port: a two-column form with a
 * name field, four exclusive direction radio buttons, a type field with content assist and a width
 * field. The page and the refactoring share wizardInput; radio listeners write the direction
 * straight into it, and every text edit runs updateAndValidate, which copies the other fields
 * across and then runs checkValid. checkValid sets one message at a time and decides whether the
 * page is complete and whether previewing the changes is forced. createControl must run first,
 * since validation reads the text widgets it creates.
 */
package ro.evvono.vlogdt.ui.refactor.addport;

import org.eclipse.jface.dialogs.IMessageProvider;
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
import ro.evvono.vlogdt.ui.refactor.designelement.VlogRefactorDesignElementUtils;

public class VlogRefactorAddPortWizardPage extends UserInputWizardPage {
	/**
	 * Shared with the refactoring; this page writes name, data type, width and direction into it
	 * on every change.
	 */
	private VlogRefactorAddWizardInput wizardInput;

	private Text portNameText;
	private Text signalTypeText;
	private Text signalWidthText;
	/**
	 * When true, the name field is disabled, so the preset name from wizardInput cannot be edited.
	 */
	private boolean isTriggeredFromQF;
	

	public VlogRefactorAddPortWizardPage(String name, VlogRefactorAddWizardInput userInput, boolean isTriggeredFromQF) {
		super(name);
		this.wizardInput = userInput;
		this.isTriggeredFromQF = isTriggeredFromQF;
	}

	@Override
	public void createControl(Composite parent) {
		// One listener serves all three text fields, so any edit revalidates the whole form rather
		// than just the edited field.
		ModifyListener modifyListener = new ModifyListener()
		{
			@Override
			public void modifyText( ModifyEvent e )
			{
				updateAndValidate();
			}
		};
		
		// Read once before the buttons exist; each setButtonSelection call compares its button
		// against this value.
		String direction = wizardInput.getDirection();
		
		Composite result = new Composite(parent, SWT.NONE);
		setControl(result);
		GridLayout layout = new GridLayout(2, false);
		result.setLayout(layout);
		
		Label label = new Label(result, SWT.NONE);
		label.setText("Port name:");
		portNameText = new Text(result, SWT.BORDER);
		portNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		portNameText.setText(wizardInput.getName());
		portNameText.addModifyListener(modifyListener);
		if(isTriggeredFromQF)
		    portNameText.setEnabled(false);
		
		label = new Label(result, SWT.NONE);
		label.setText("Port direction:");
		// The radio buttons get their own parent so SWT treats them as one mutually exclusive
		// group, separate from the outer form.
		Composite composite = new Composite(result, SWT.NONE);
		composite.setLayout(new GridLayout(5, true));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		
		final Button inputBtn = new Button(composite, SWT.RADIO);
		inputBtn.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		inputBtn.setText("input");
		inputBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				wizardInput.setDirection("input");
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		setButtonSelection(direction, "input" , inputBtn);
		
		final Button outputBtn = new Button(composite, SWT.RADIO);
		outputBtn.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		outputBtn.setText("output");
		outputBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				wizardInput.setDirection("output");
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		setButtonSelection(direction, "output" , outputBtn);
		
		final Button inoutBtn = new Button(composite, SWT.RADIO);
		inoutBtn.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		inoutBtn.setText("inout");
		inoutBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				wizardInput.setDirection("inout");
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		setButtonSelection(direction, "inout" , inoutBtn);
		
		final Button noneBtn = new Button(composite, SWT.RADIO);
		noneBtn.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		noneBtn.setText("none");
		noneBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// "none" is stored as an empty string, which setButtonSelection maps back to the
				// none button.
				wizardInput.setDirection("");
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		setButtonSelection(direction, "none" , noneBtn);
		
		label = new Label(result, SWT.NONE);
		label.setText("Port type:");
		signalTypeText = new Text(result, SWT.BORDER);
		signalTypeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		signalTypeText.setText(wizardInput.getDataType());
		signalTypeText.addModifyListener(modifyListener);
		
		CustomTextContentAdapter contentAdapter = new CustomTextContentAdapter();		
		// Built only to supply type suggestions from the last selected project; the list is fixed
		// when the page is created.
		VlogRefactorAddPortAlgorithm addParamAlg = new VlogRefactorAddPortAlgorithm(wizardInput, DVTPlugin.getSelectionManager().getLastSelectedProject());
		ViewerContentProposalProvider findProposer = new ViewerContentProposalProvider(addParamAlg.getSignalTypeContentAssistSuggestions(DVTPlugin.getSelectionManager().getLastSelectedProject()));
		// The constructor attaches content assist to signalTypeText, so the reference itself is
		// never used.
		@SuppressWarnings("unused")
		ContentAssistCommandAdapter contentAdapterOb = new ContentAssistCommandAdapter(signalTypeText, contentAdapter, findProposer, "org.eclipse.ui.edit.text.contentAssist.proposals",
			   getAutoactivationChars(), true);
			

		label = new Label(result, SWT.NONE);
		label.setText("Port width:");
		signalWidthText = new Text(result, SWT.BORDER);
		signalWidthText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		signalWidthText.setText(wizardInput.getWidth());
		signalWidthText.setMessage("e.g. 7:0");
		signalWidthText.addModifyListener(modifyListener);
		
		// Validates the preset values so the initial message and completeness are right before any
		// edit.
		updateAndValidate();
	}

	/**
	 * Selects the button whose direction matches and writes that direction back, e.g. "output"
	 * selects outputBtn; an empty direction selects the none button. If nothing matches, no button
	 * is selected and wizardInput keeps its direction.
	 */
	private void setButtonSelection(String givenDirection, String buttonDirection , Button button) {
		if (buttonDirection.equals(givenDirection)) {
			button.setSelection(true);
			wizardInput.setDirection(buttonDirection);
		} else if (givenDirection.equals("") && ("none").equals(buttonDirection)) {
			button.setSelection(true);
			wizardInput.setDirection("");
		}
	}

	/**
	 * Proposals open when any letter, digit or backspace is typed in the type field.
	 */
	protected char[] getAutoactivationChars()
	{
		final String lowerCase = "abcdefghijklmnopqrstuvwxyz"; //$NON-NLS-1$
		final String upperCase = lowerCase.toUpperCase();
		final String numbers = "0123456789"; //$NON-NLS-1$
		final String javaOthers = new String(new char[] { '\b' });

		String str = lowerCase + upperCase + numbers + javaOthers;

		return str.toCharArray();
	}

	private void updateAndValidate() {
		String portName = portNameText.getText();
		if(!portName.isEmpty())
		{
			// A name starting with a backslash gets a trailing space, so "\a+b" is stored as "\a+b
			// "; only the copy in wizardInput changes, not the text field.
			if(portName.charAt(0)=='\\')
			{
				portName = portName.concat(" ");
			}
			
		}
		wizardInput.setName(portName);
		wizardInput.setDataType(signalTypeText.getText());
		wizardInput.setWidth(signalWidthText.getText());

		checkValid();
	}
	
	/**
	 * An invalid identifier is only a warning: the page stays complete, but the wizard forces a
	 * preview. Returning false lets checkValid stop at the first failed check.
	 */
	private boolean validateField(String field, String warning)
	{
		if(!RfReferencesUtils.isValidIndentifierName(field))
    	{
    		setWarning(warning);
    		final RefactoringWizard wizard = (RefactoringWizard)getWizard();
    		wizard.setForcePreviewReview(true);
    		return false;
    	}
		
		return true;
	}

	/**
	 * Checks run in order: an empty name is the only blocking error, then name and type validity,
	 * then duplicates. Only when all pass is the message cleared and the forced preview turned
	 * off.
	 */
	private void checkValid() {
		String portName = wizardInput.getName();
		String portType = wizardInput.getDataType();
		IRfDesignElement mod = wizardInput.getModule();
		
		if(portName.isEmpty()) {
			setError("You must provide a name for the new port");
			return;
		}
		
		String portNameWarning = "Port name is not a valid identifier, prefix with '\\' to escape it. "
				+ "It is mandatory to preview the changes.";
		if(!validateField(portName, portNameWarning)) return;
		
		String portTypeWarning = "Port type is not a valid identifier, prefix with '\\' to escape it. "
				+ "It is mandatory to preview the changes.";
		
		if(!validateField(portType, portTypeWarning)) return;
		
		IRfNamedElement duplicateElement = VlogRefactorDesignElementUtils.getDuplicateElement(portName, mod);
		// A duplicate name is a warning only, and it leaves the forced-preview flag as an earlier
		// validation set it.
		if(duplicateElement != null) {
			String message = "There is already a " + duplicateElement.getKindName() + " with the same name in this "
					+ mod.getKindName() + ".\n" + "The original declaration will not be removed!";
			setWarning(message);
			return;
		}

		// Reached only when every check passed, so the forced preview can safely be dropped here.
		resetErrorMessage();
		((RefactoringWizard)getWizard()).setForcePreviewReview(false);
	}

	/**
	 * Clears both message slots and marks the page complete; setWarning and setError call this
	 * first so only one message shows.
	 */
	private void resetErrorMessage() {
		setMessage(null);
		setErrorMessage(null);
		setPageComplete(true);
	}

	private void setWarning(String warning) {
		resetErrorMessage();
		// The warning replaces any earlier message but, unlike an error, does not stop the wizard
		// from finishing.
		setMessage(warning, IMessageProvider.WARNING);
		setPageComplete(true);
	}

	private void setError(String error) {
		resetErrorMessage();
		setErrorMessage(error);
		// Called only with a non-null message, so the page becomes incomplete and the wizard
		// cannot proceed until the error is cleared.
		setPageComplete(error == null);
	}
	
}
