/*
 * Opens the script refactoring wizard with fixed window and page titles.
 */
package ro.evvono.vlogdt.ui.refactor.scripts;

import ro.evvono.dvt.ui.refactor.utils.DVTRefactoringWizard;

public class ScriptRefactorWizard extends DVTRefactoringWizard {
	public ScriptRefactorWizard(ScriptRefactoring refactoring) {
		super(refactoring, 34);
		setWindowTitle("Script Refactoring");
        setDefaultPageTitle("Script Refactoring");
	}

	/**
	 * Left empty, so this class adds no input pages.
	 */
	@Override
	protected void addUserInputPages() {
	}
}
