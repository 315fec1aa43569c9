package ro.evvono.vlogdt.linter.autofixes;

import org.eclipse.ltk.core.refactoring.Refactoring;

import ro.evvono.dvt.ui.refactor.utils.DVTRefactoringWizard;

/**
 * <p>
 * The refactoring wizard for the AI-generated fixes.
 * <p>
 * When AI auto-correct errors occurred, it adds the default error page and a
 * {@link VerissimoAIAutofixErrorPage} listing the files whose fixes failed.
 *
 */
public class VerissimoAIAutofixWizard extends DVTRefactoringWizard {

    public VerissimoAIAutofixWizard(Refactoring refactoring) {
        super(refactoring, 36);
    }

    @Override
    protected void addUserInputPages() {
        // The error pages are added only when the manager reports AI autofix errors; otherwise the
        // wizard has no user input pages.
        if (VerissimoAIAutofixManager.getInstance().hasAIAutofixErrors()) {
            // add the page to show the errors regarding the files
            addPage(VerissimoAutofixWizardPage.getErrorDefaultWizardPage());
            addPage(new VerissimoAIAutofixErrorPage("AI Auto-correct Errors", VerissimoAIAutofixManager.getInstance().getErrors()));
        }
    }
}
