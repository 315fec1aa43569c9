/*
 * Wraps one Verissimo autofix as an Eclipse LTK refactoring processor whose only real work is
 * building the change. It is always applicable, both condition checks return empty statuses, and
 * it loads no participants, so the refactoring goes straight to createChange. There the autofix
 * manager singleton turns the autofix result into per-file text changes. Files with at least one
 * edit are gathered into a composite named after the check, and the time taken is recorded on the
 * check.
 */
package ro.evvono.vlogdt.linter.autofixes;

import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

import ro.evvono.dvt.ui.refactor.DVTRefactoringProcessor;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * Processor for Verissimo auto fixes.
 */
public class VerissimoAutofixProcessor extends DVTRefactoringProcessor {

	/** The autofix. */
	private VerissimoAutofix autofix;
	
	/**
	 * Instantiates a new verissimo autofix processor.
	 *
	 * @param autofix the autofix
	 */
	public VerissimoAutofixProcessor(VerissimoAutofix autofix) {
		// Must not be null, since the processor name and createChange both dereference it.
		this.autofix = autofix;
	}
	
	@Override
	public Object[] getElements() {
		return new Object[0];
	}

	@Override
	public String getIdentifier() {
		// Uses the runtime class name, so a subclass gets its own identifier.
		return this.getClass().getName();
	}

	@Override
	public String getProcessorName() {
		return "Fix " + autofix.getCheck().getName() + " failures";
	}

	@Override
	public boolean isApplicable() throws CoreException {
		return true;
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
			throws CoreException, OperationCanceledException {
		// A status with no entries reports no error or warning, so nothing blocks the refactoring.
		return new RefactoringStatus();
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context)
			throws CoreException, OperationCanceledException {
		return new RefactoringStatus();
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		//final composite change
		long startTime = System.currentTimeMillis();
		CompositeChange rootChange = new CompositeChange(getProcessorName());
		Map<IResource, VlogTextFileChange> changesPerFiles = 
				VerissimoAutofixManager.getInstance().buildFileChanges(autofix.getResult());
		// On null the composite stays empty and is still returned.
		if (changesPerFiles != null) {
			for (Map.Entry<IResource, VlogTextFileChange> entry : changesPerFiles.entrySet()) {
				VlogTextFileChange fileChange = entry.getValue();
				// Drops files whose root edit has no children, so only files that actually change
				// are listed.
				if (fileChange.getEdit().getChildrenSize() > 0) {
					rootChange.add(fileChange);
				}
			}
		}
		// Covers building and filtering, in milliseconds; for example, a start of 1000 and an end
		// of 1250 records 250.
		autofix.getCheck().setFixingTime(System.currentTimeMillis() - startTime);
		return rootChange;
	}

	@Override
	public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants)
			throws CoreException {
		// No other participants join this refactoring.
		return new RefactoringParticipant[0];
	}
}
