/*
 * A base processor for the LTK refactoring framework. Both condition checks always pass with an
 * empty RefactoringStatus, and no participants are contributed. Subclasses still supply the other
 * abstract RefactoringProcessor members, such as the change to perform and the element and
 * identifier accessors.
 */
package ro.evvono.dvt.ui.refactor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

public abstract class DVTRefactoringProcessor extends RefactoringProcessor {

	/**
	 * No initial condition to check: an OK status.
	 */
	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		// A new status each call, so entries one caller adds do not show up in later checks.
		return new RefactoringStatus();
	}

	/**
	 * No final condition to check: an OK status.
	 */
	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context) throws CoreException,
			OperationCanceledException {
		return new RefactoringStatus();
	}

	/**
	 * Null: the processor loads no participants.
	 */
	@Override
	public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants)
			throws CoreException {
		return null;
	}
}
