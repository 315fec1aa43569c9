/*
 * Refactoring wizard titled for problem auto-correct. It adds no user input pages, leaving only
 * what the base wizard supplies.
 */
package ro.evvono.dvt.ai.ui.refactoring;

import org.eclipse.ltk.core.refactoring.Refactoring;

import ro.evvono.dvt.ui.refactor.utils.DVTRefactoringWizard;

public class ProblemAutocorrectRefactoringWizard extends DVTRefactoringWizard {

	public ProblemAutocorrectRefactoringWizard(final Refactoring refactoring) {
		super(refactoring, 68);
		setWindowTitle("Problem Auto-correct");
		setDefaultPageTitle("Problem Auto-correct");
	}

	@Override
	protected void addUserInputPages() {
		// do nothing
	}

}
