package ro.evvono.dvt.ui.refactor;

import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;

/**
 * Shared base type for refactoring processors in this package.
 */
public abstract class DVTRefactoringProcessor extends RefactoringProcessor {

}
