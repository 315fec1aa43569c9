/*
 * Adapts the common change-method-signature delegate: the constructor forwards its arguments
 * unchanged, isAfterComma decides from an index and the argument text so far, and cancel empties
 * the matches held in info.
 */
package ro.evvono.vlogdt.ui.refactor.changesignature;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.search.BaseFileMatch;

public class VlogRefactorChangeMethodSignatureDelegate
            extends VlogRefactorChangeMethodSignatureDelegateCommon {

  public VlogRefactorChangeMethodSignatureDelegate(DVTRenameRefactorInfo refactorInfo,
      boolean errorNoOfHits) {
    super(refactorInfo, errorNoOfHits);
  }

  @Override
  protected void applyMatchEdit(DVTTextFileChange textFileChange, boolean isDeclarationMatch,
      MultiTextEdit multiEdit, BaseFileMatch match, String replaceText) {
  }
  
  /**
   * Returns true only when index is 0 or the collected text trims to exactly an open parenthesis.
   * For example, index 3 with "(a, " gives false.
   */
  @Override
  protected boolean isAfterComma(int index, StringBuilder existingArguments) {
    if (index != 0 && !existingArguments.toString().trim().equals("(")){
      return false;
    }
    return true;
  }  

  /**
   * Drops the matches found for the change, so no change is built from them.
   */
  public void cancel(IProgressMonitor pm) {
    info.clearMatches();
  }
}
