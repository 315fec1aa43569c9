package ro.evvono.msdldt.ui.refactor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Used to create the renaming changes for a given refactoring.<br>
 * Every file that needs to be changed is grouped in a "block" that can be viewed/selected as a whole in the "Changes" window.<br>
 * At the same time every such change can be viewed/selected individually only if the user enters the groups.  
 *
 */
public class RenameRefactorCompositeChange extends CompositeChange {
 public RenameRefactorCompositeChange(String name) {
	 super(name);
 }

 public RenameRefactorCompositeChange(String name, Change[] children) {
	 super(name, children);
 }
 

 public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException {
	 // The status is always empty, so this change is never blocked as invalid.
	 return new RefactoringStatus();
 }

 @Override
 protected Change createUndoChange(Change[] childUndos) {
  // The undo keeps the same class and name, so undo is grouped the same way as the rename.
  return new RenameRefactorCompositeChange(getName(), childUndos);
 }
}
