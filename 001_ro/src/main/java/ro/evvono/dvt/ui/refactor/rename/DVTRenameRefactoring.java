package ro.evvono.dvt.ui.refactor.rename;

import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;

/**
 * The rename refactoring run by a rename processor.
 */
public class DVTRenameRefactoring extends ProcessorBasedRefactoring {

	public DVTRenameRefactoring(DVTRenameProcessor processor) {
		// The processor does the checks and makes the changes.
		super(processor);
	}
}
