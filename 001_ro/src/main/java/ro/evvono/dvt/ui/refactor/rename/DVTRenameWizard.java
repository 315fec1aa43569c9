package ro.evvono.dvt.ui.refactor.rename;

import org.eclipse.ltk.core.refactoring.Refactoring;

import ro.evvono.dvt.ui.refactor.utils.DVTRefactoringWizard;

/**
 * The rename wizard: one page taking the new name and the rename options.
 */
public class DVTRenameWizard extends DVTRefactoringWizard {

	private final DVTRenamePreferencesPage preferencesPage;

	public DVTRenameWizard(Refactoring refactoring, DVTRenamePreferencesPage preferencesPage) {
		// A dialog-based wizard whose preview opens with its first node expanded.
		super(refactoring, DIALOG_BASED_USER_INTERFACE | PREVIEW_EXPAND_FIRST_NODE);
		this.preferencesPage = preferencesPage;
	}

	public DVTRenamePreferencesPage getPreferencesPage() {
		return preferencesPage;
	}

	@Override
	protected void addUserInputPages() {
		// The only input page: the instance given to the constructor.
		addPage(preferencesPage);
	}
}
