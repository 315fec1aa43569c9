/*
 * Sets up the OVM to UVM migration wizard around a ScriptRefactoring. The constructor fixes the
 * titles and image, and addUserInputPages adds one preferences page that shares the same
 * OVM2UVMRefactorInfo, so the script chosen there is the one stored in that info. fixFileMods
 * takes the resources listed in that info and hands them to DVTFileUtils together with a callback
 * that asks the workspace to validate edits on them.
 */
package ro.evvono.vlogdt.ui.refactor.ovm2uvm;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.team.FileModificationValidationContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.utils.DVTRefactoringWizard;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.ui.refactor.scripts.ScriptRefactoring;

public class OVM2UVMRefactorWizard extends DVTRefactoringWizard {
  
  /**
   * Shared with the preferences page, which writes the selected script and options into it.
   */
  private OVM2UVMRefactorInfo fRefactorInfo;
  
  private OVM2UVMPreferencesPage fOVM2UVMPreferencesPage;

  /**
   * Constructor
   * 
   * @param refactoring
   *          the script refactoring to run
   */
  public OVM2UVMRefactorWizard(ScriptRefactoring refactoring, OVM2UVMRefactorInfo ovm2uvmRefactorInfo) {
    super(refactoring, 4);
    setWindowTitle("OVM to UVM Migration");
    setDefaultPageTitle("OVM to UVM Migration");
    setDefaultPageImageDescriptor(DVTImages.OVM_TO_UVM_WIZARD);
    fRefactorInfo = ovm2uvmRefactorInfo;
  }

  protected void addUserInputPages() {    
    fOVM2UVMPreferencesPage = new OVM2UVMPreferencesPage(OVM2UVMPreferencesPage.NAME, fRefactorInfo);
    addPage(fOVM2UVMPreferencesPage);
  }

  /**
   * Tries to fix the file modification validator and workspace options, if it is necessary
   * 
   * @param monitor
   *          the progress monitor
   */
  void fixFileMods(IProgressMonitor monitor) {
    // Copies the resource array into a new IFile array that the callback below captures.
    final IFile[] files = Arrays.asList(fRefactorInfo.getScriptRefactorInfo().getResources()).toArray(new IFile[] {});
    DVTFileUtils.getInstance().fixFileModificationValidatorPermissions(files, new Callable<IStatus>() {
      
      public IStatus call() throws Exception {
        // VALIDATE_PROMPT tells the validator it may prompt the user while validating the edit.
        return ResourcesPlugin.getWorkspace().validateEdit(files, FileModificationValidationContext.VALIDATE_PROMPT);
      }
    }, false, monitor);

  }

}
