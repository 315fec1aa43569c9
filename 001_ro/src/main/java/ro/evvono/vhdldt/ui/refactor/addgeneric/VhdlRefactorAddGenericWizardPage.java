/*
 * Builds the options page of the add-generic wizard, with four text fields for name, type, width
 * and default value, and content assist on type and width. Every edit runs updateAndValidate,
 * which copies all fields into the shared wizardInput; checkValid then sets the page state. An
 * empty name is an error that blocks the page, and an invalid identifier only warns but forces the
 * preview. A name that clashes with an existing element also warns. Otherwise all messages clear
 * and the preview becomes optional.
 */
package ro.evvono.vhdldt.ui.refactor.addgeneric;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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

public class VhdlRefactorAddGenericWizardPage extends UserInputWizardPage {

    /** input wizard */
    private VhdlRefactorAddWizardInput wizardInput;
    /** text field's */
    private Text genericNameText;
    private Text genericTypeText;
    private Text genericWidthText;
    private Text genericDefaultValueText;
    /**
     * When true, the name is fixed and the name field is disabled.
     */
    private boolean isTriggeredFromQF;

    /**
     * 
     * Constructor of VhdlRefactorAddGenericWizardPage
     * 
     * @param name
     * @param userInput
     */
    public VhdlRefactorAddGenericWizardPage(String name, VhdlRefactorAddWizardInput userInput, boolean isTriggeredFromQF) {
        super(name);
        wizardInput = userInput;
        this.isTriggeredFromQF = isTriggeredFromQF;
    }

    @Override
    public void createControl(Composite parent) {
        // One listener serves all four fields, so any edit revalidates the whole page.
        ModifyListener ml = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                updateAndValidate();
            }
        };

        Composite result = new Composite(parent, SWT.NONE);
        setControl(result);
        GridLayout layout = new GridLayout(2, false);
        result.setLayout(layout);

        Label label;
        label = new Label(result, SWT.NONE);
        label.setText("Generic name:");

        genericNameText = new Text(result, SWT.BORDER);
        genericNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The initial text is set before the listener is added; otherwise updateAndValidate would
        // run while the later fields are still null.
        genericNameText.setText(wizardInput.getName());
        genericNameText.addModifyListener(ml);
        if (isTriggeredFromQF)
            genericNameText.setEnabled(false);

        label = new Label(result, SWT.NONE);
        label.setText("Generic type:");

        genericTypeText = new Text(result, SWT.BORDER);
        genericTypeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        genericTypeText.setText(wizardInput.getType());
        genericTypeText.addModifyListener(ml);

        CustomTextContentAdapter contentAdapter = new CustomTextContentAdapter();

        final VhdlRefactorAddGenericAlgorithm addGenericAlgorithm = new VhdlRefactorAddGenericAlgorithm(wizardInput,
                DVTPlugin.getSelectionManager().getLastSelectedProject());

        // Type proposals are the type names from the last selected project.
        ViewerContentProposalProvider findProposer = new ViewerContentProposalProvider(addGenericAlgorithm.getTypeNames(DVTPlugin.getSelectionManager()
                .getLastSelectedProject()));

        new ContentAssistCommandAdapter(genericTypeText, contentAdapter, findProposer,
                "org.eclipse.ui.edit.text.contentAssist.proposals", getAutoactivationChars(), true);

        label = new Label(result, SWT.NONE);
        label.setText("Generic width:");

        genericWidthText = new Text(result, SWT.BORDER);
        genericWidthText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The width is stored in the input's description slot, and the field's start value is read
        // back from it.
        genericWidthText.setText(wizardInput.getDescription());
        genericWidthText.setMessage("e.g. 7 downto 0");
        genericWidthText.addModifyListener(ml);

        TextContentAdapter widthAdapter = new TextContentAdapter();
        // Width assist proposes only the two range direction keywords.
        String[] widthProposals = { "to", "downto" };
        DVTWidgetContentAssistProposalProvider widthProposer = new DVTWidgetContentAssistProposalProvider(widthProposals);
        new ContentAssistCommandAdapter(genericWidthText, widthAdapter, widthProposer,
                "org.eclipse.ui.edit.text.contentAssist.proposals", getAutoactivationChars(), true);

        label = new Label(result, SWT.NONE);
        label.setText("Generic default value:");

        genericDefaultValueText = new Text(result, SWT.BORDER);
        genericDefaultValueText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The default value always starts empty and is not taken from the input.
        genericDefaultValueText.setText("");
        genericDefaultValueText.addModifyListener(ml);

        // Validates the initial values so the page starts with the right message and completion
        // state.
        updateAndValidate();
    }

    /**
     * Returns the auto activation characters -> letters, digits and backspace
     * 
     * @return
     */
    protected char[] getAutoactivationChars() {
        String lowercaseLetters = "abcdefghijklmnopqrstuvwxyz";
        String uppercaseLetters = lowercaseLetters.toUpperCase();
        String numbers = "0123456789";
        // Character 8 is backspace; with 26 lowercase letters, 26 uppercase letters and 10 digits,
        // this gives 63 trigger characters.
        String delete = new String(new char[] { 8 });
        String allChars = lowercaseLetters + uppercaseLetters + numbers + delete;
        return allChars.toCharArray();
    }

    private void updateAndValidate() {
        String portName = genericNameText.getText();
        // A name starting with a backslash gets a trailing space in the input, e.g. \my_gen
        // becomes "\my_gen "; the text field itself is left unchanged, so the space is never added
        // twice.
        if (!portName.isEmpty() && portName.charAt(0) == '\\') {
            portName += " ";
        }
        wizardInput.setName(portName);
        wizardInput.setType(genericTypeText.getText());
        wizardInput.setDescription(genericWidthText.getText());
        wizardInput.setDefaultValue(genericDefaultValueText.getText());
        // Runs only after all four values are stored, since checkValid reads them back from
        // wizardInput.
        checkValid();
    }

    /**
     * On an invalid identifier it shows the warning and forces the preview, but the page stays
     * complete; a valid one leaves the messages and the preview flag untouched.
     */
    private boolean validateField(String field, String warning) {
        if (RfReferencesUtils.isValidIndentifierName(field)) {
            return true;
        }
        setWarning(warning);
        RefactoringWizard wizard = (RefactoringWizard) getWizard();
        wizard.setForcePreviewReview(true);
        return false;
    }

    private void checkValid() {
        String genericName = wizardInput.getName();
        String genericType = wizardInput.getType();
        IRfDesignElement element = wizardInput.getDesignElement();
        // Only this case sets an error, which makes the page incomplete and blocks finishing.
        if (genericName.isEmpty()) {
            setError("You must provide a name for the new generic");
            return;
        }
        String genericNameWarning = "Generic name is not a valid identifier, prefix with '\\' to escape it. It is mandatory to preview the changes.";
        if (!validateField(genericName, genericNameWarning)) {
            return;
        }
        String genericTypeWarning = "Generic type is not a valid identifier, prefix with '\\' to escape it. It is mandatory to preview the changes.";
        if (!validateField(genericType, genericTypeWarning)) {
            return;
        }

        // A clash only warns and keeps the page complete; the message names the kind of the
        // clashing element and the kind of the enclosing design element.
        IRfNamedElement existingField = element.getSignalWithPrefix(genericName, 1);
        if (existingField != null) {
            String message = new StringBuilder().append("There is already a ").append(existingField.getKindName())
                    .append(" with the same name in this ").append(element.getKindName()).append(".").append("\nThe original declaration will not be removed!").toString();
            setWarning(message);
            return;
        }

        // Reached only when all checks pass: messages clear and the preview is no longer forced.
        resetErrorMessage();
        ((RefactoringWizard) getWizard()).setForcePreviewReview(false);
    }

    private void resetErrorMessage() {
        setMessage(null);
        setErrorMessage(null);
        setPageComplete(true);
    }

    /**
     * Clears any earlier error first, so a warning never shows beside a stale error.
     */
    private void setWarning(String warning) {
        resetErrorMessage();
        setMessage(warning, WARNING);
        setPageComplete(true);
    }

    private void setError(String error) {
        resetErrorMessage();
        setErrorMessage(error);
        // A non-null error leaves the page incomplete; a null one completes it.
        setPageComplete(error == null);
    }

}
