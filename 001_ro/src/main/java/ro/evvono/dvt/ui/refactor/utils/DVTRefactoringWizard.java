package ro.evvono.dvt.ui.refactor.utils;

import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;

/**
 * Base of the refactoring wizards: a refactoring wizard whose finish may skip the finish
 * notification, for wizards that report the outcome themselves. The headless program shows no
 * notification.
 */
public abstract class DVTRefactoringWizard extends RefactoringWizard {

	public DVTRefactoringWizard(Refactoring refactoring, int flags) {
		super(refactoring, flags);
	}

	@Override
	public boolean performFinish() {
		// The plain finish asks for the notification; wizards that report the outcome themselves
		// call the one-argument form with false.
		return performFinish(true);
	}

	/**
	 * Performs the refactoring.
	 *
	 * @param notify whether the finish notification is given; the headless program gives none
	 * @return true when the refactoring was performed
	 */
	public boolean performFinish(boolean notify) {
		return super.performFinish();
	}
}
