/*
 * Refactoring wizard for adding a generic: it passes the refactoring to the base wizard and shows
 * a single options page bound to the shared input object.
 */
package ro.evvono.vhdldt.ui.refactor.addgeneric;

import org.eclipse.ltk.core.refactoring.Refactoring;

import ro.evvono.dvt.ui.refactor.utils.DVTRefactoringWizard;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorAddWizardInput;

public class VhdlRefactorAddGenericWizard extends DVTRefactoringWizard {

    VhdlRefactorAddWizardInput wizardInput;
    private boolean isTriggeredFromQF;
    
    /**
     * 
     * Constructor of VhdlRefactorAddGenericWizard
     * 
     * @param refactoring
     * @param wizardInput
     * @param isTriggeredFromQF
     */
    public VhdlRefactorAddGenericWizard(Refactoring refactoring, VhdlRefactorAddWizardInput wizardInput, boolean isTriggeredFromQF) {
        super(refactoring, 36);
        this.wizardInput = wizardInput;
        // The flag is forwarded to the page, where it locks the name field.
        this.isTriggeredFromQF = isTriggeredFromQF;
    }

    @Override
    protected void addUserInputPages() {
        // The wizard and the page share the same input object, which the page updates on every
        // edit.
        addPage(new VhdlRefactorAddGenericWizardPage("Options", wizardInput, isTriggeredFromQF));
    }

    @Override
    public String getWindowTitle() {
        return "Refactor Add Generic";
    }
}
