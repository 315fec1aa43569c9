/*
 * Refactoring wizard for the hierarchy port rename. It adds a single Options page bound to the
 * shared user input and supplies the window title.
 */
package ro.evvono.vlogdt.ui.refactor.renamehierarchy;

import org.eclipse.ltk.core.refactoring.Refactoring;

import ro.evvono.dvt.ui.refactor.utils.DVTRefactoringWizard;

public class RefactorRenameHierarchyWizard extends DVTRefactoringWizard {

	RefactorRenameHierachyUserInput fUserInput;

	public RefactorRenameHierarchyWizard(Refactoring refactoring, RefactorRenameHierachyUserInput userInput) {
		super(refactoring, 36);
		fUserInput= userInput;
	}

	@Override
	protected void addUserInputPages() {
		addPage(new RefactorRenameHierachyWizardPage(
				"Options",
				fUserInput)
				);
	}

	@Override
	public String getWindowTitle() {
		return "Refactor Rename in Hierachy";
	}
}
