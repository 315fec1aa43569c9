/*
 * Drives the collapse-differences refactoring in a wizard that adds no input pages of its own. On
 * finish, the refactoring first records the offsets of disabled changes and disables them all,
 * then the normal finish runs. On cancel, the processor's cancel flag is set before the normal
 * cancel. Refactorings of other types skip both extra steps.
 */
package ro.evvono.vlogdt.ui.actions;

import org.eclipse.ltk.core.refactoring.Refactoring;

import ro.evvono.dvt.ui.refactor.utils.DVTRefactoringWizard;

public class DVTCollapseMacrosWizard extends DVTRefactoringWizard {

    public DVTCollapseMacrosWizard(Refactoring refactoring) {
        // wizard flags
        super(refactoring, 36);
    }

    @Override
    protected void addUserInputPages() {
    }

    @Override
    public boolean performFinish() {
        //check whether this wizard performs the collapse macros refactor
        Refactoring refactoring = getRefactoring();
        if (refactoring instanceof DVTCollapseMacrosRefactoring) {
            ((DVTCollapseMacrosRefactoring) refactoring).updateModifications();
        }
        // The update above runs before super.performFinish, so the enabled flags are read while
        // they are still as the user left them.
        return super.performFinish();
    }

    @Override
    public boolean performCancel() {
        //check whether this wizard performs the collapse macros refactor
        Refactoring refactoring = getRefactoring();
        if (refactoring instanceof DVTCollapseMacrosRefactoring) {
            DVTCollapseMacrosRefactoring macrosRefactoring = (DVTCollapseMacrosRefactoring) refactoring;
            macrosRefactoring.cancelAllModifications();
        }
        return super.performCancel();
    }

    @Override
    public String getWindowTitle() {
        return "Collapse Differences";
    }
}
