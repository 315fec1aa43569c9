/*
 * Groups rename refactoring changes into one composite whose validity check always reports an OK
 * status, and whose undo is rebuilt as the same composite type, so an undo is also reported valid.
 */
package ro.evvono.vhdldt.ui.refactor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class RenameRefactorCompositeChange extends CompositeChange {

    public RenameRefactorCompositeChange(String name) {
        super(name);
    }

    public RenameRefactorCompositeChange(String name, Change[] changes) {
        super(name, changes);
    }

    /**
     * Returns an empty status without checking any of the children.
     */
    public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException {
        return new RefactoringStatus();
    }

    protected Change createUndoChange(Change[] childUndos) {
        return new RenameRefactorCompositeChange(getName(), childUndos);
    }

}
