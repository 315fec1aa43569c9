package ro.evvono.vlogdt.ui.refactor.forwardports;

import org.eclipse.ltk.core.refactoring.Refactoring;

import ro.evvono.dvt.ui.refactor.utils.DVTRefactoringWizard;

/**
 * Wizard for refactoring the forward implicit connections
 */
public class VlogRefactorForwardImplicitConnectionsWizard extends DVTRefactoringWizard {
  
  /**
   * Determines whether the wizard is opened from a single port
   * or from the entire module 
   */
  private boolean singlePort;

  /**
   * singlePort only changes the window title; no input pages are added either way.
   */
  public VlogRefactorForwardImplicitConnectionsWizard(Refactoring refactoring, boolean singlePort) {
    // 36 is passed unchanged to the superclass flags argument.
    super(refactoring, 36);
    this.singlePort = singlePort;
  }
  
  
  protected void addUserInputPages() {
    //nothing to do
  }

  public String getWindowTitle() {
    return singlePort?"Refactor Forward Implicit Port Connection":"Refactor Forward All Implicit Port Connections";
  }
}
