package ro.evvono.dvt.ui.refactor.replace;

/**
 * Makes the replace refactoring of a set of edits.
 */
public interface IDVTReplaceRefactoringFactory {

	/**
	 * @return the refactoring, or null when the edits can't be applied as one
	 */
	public DVTReplaceRefactoring createDVTReplaceRefactoring();
}
