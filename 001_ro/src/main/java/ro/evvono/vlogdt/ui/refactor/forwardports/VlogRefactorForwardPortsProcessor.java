/*
 * Supplies a refactoring processor whose change is built before the processor exists: the
 * CompositeChange passed to the constructor is stored and returned unchanged from createChange, so
 * the refactoring applies exactly those edits. The other methods give fixed answers: no elements,
 * always applicable, and null for both condition checks and for the participant list, so this
 * class computes no checks or participants of its own.
 */
package ro.evvono.vlogdt.ui.refactor.forwardports;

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

/**
 * Refactoring processor for the refactor forward implicit port connections.
 * 
 */
@SuppressWarnings("restriction")
public class VlogRefactorForwardPortsProcessor extends DVTRefactoringProcessor {

  /**
   * Prepared set of edits, held as given and handed back on each createChange call.
   */
  private CompositeChange compositeChange;

  public VlogRefactorForwardPortsProcessor(CompositeChange compositeChange) {
    this.compositeChange = compositeChange;
  }

  @Override
  public Object[] getElements() {
    // An empty array is returned, so no elements are reported as the refactoring's targets.
    return new Object[0];
  }

  public String getIdentifier() {
    return "VlogRefactorForwardImplicitConenctinsProcessor";
  }

  public String getProcessorName() {
    return "System Verilog " + "Refactor Forward Implicit Connections";
  }

  public boolean isApplicable() throws CoreException {
    return true;
  }

  public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    return null;
  }

  public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context) throws CoreException,
      OperationCanceledException {
    return null;
  }

  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    return compositeChange;
  }

  public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants)
      throws CoreException {
    return null;
  }
}
