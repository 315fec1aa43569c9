/*
 * Wraps a given refactoring in a wizard whose window title and default page title are both Problem
 * Autocorrect.
 */
package ro.evvono.dvt.ai.ui.refactoring;

import org.eclipse.ltk.core.refactoring.Refactoring;

import ro.evvono.dvt.ui.refactor.utils.DVTRefactoringWizard;

public class ProblemAutocorrectRefactoringWizard extends DVTRefactoringWizard{

	public ProblemAutocorrectRefactoringWizard(Refactoring refactoring) {
		// wizard style flags
		super(refactoring, 68);
		this.setWindowTitle("Problem Autocorrect");
		this.setDefaultPageTitle("Problem Autocorrect");
	}

	/**
	 * Left empty, so the wizard adds no input pages of its own.
	 */
	@Override
	protected void addUserInputPages() { }

}
