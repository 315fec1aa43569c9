package ro.evvono.dvt.ui.refactor.universal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

import ro.evvono.dvt.ui.refactor.universal.changes.FileChange;

/**
 * A refactoring made of file additions, deletions and whole-file edits, applied together.
 */
public class UniversalRefactoring extends Refactoring {

	private final String name;
	private final List<FileChange> changes;

	public UniversalRefactoring(String name, List<FileChange> changes) {
		this.name = name;
		// Copied, so later changes to the caller's list have no effect; null becomes an empty
		// list, which checkInitialConditions rejects.
		this.changes = changes == null ? new ArrayList<FileChange>() : new ArrayList<FileChange>(changes);
	}

	@Override
	public String getName() {
		return name;
	}

	public List<FileChange> getChanges() {
		return changes;
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) {
		if (changes.isEmpty()) {
			return RefactoringStatus.createFatalErrorStatus("No changes to apply."); //$NON-NLS-1$
		}
		return new RefactoringStatus();
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm) throws CoreException {
		RefactoringStatus status = new RefactoringStatus();
		for (FileChange change : changes) {
			// Merged rather than stopping at the first problem, so all of them are reported and
			// the worst severity wins.
			status.merge(change.isValid(pm));
		}
		return status;
	}

	@Override
	public Change createChange(IProgressMonitor pm) {
		// The changes run in list order, and their undo runs in reverse order.
		return new CompositeChange(name, changes.toArray(new Change[changes.size()]));
	}
}
