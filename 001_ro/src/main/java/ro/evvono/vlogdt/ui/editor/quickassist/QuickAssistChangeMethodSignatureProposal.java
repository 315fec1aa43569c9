/*
 * Builds the quick assist that changes a task or function signature. The constructor creates a
 * signature info for the element and a delegate working on it. updateSignature edits the info's
 * name and parameter models, and computeStatus then has the delegate check conditions and fill a
 * fresh composite change. createDataParams packages the display name and original parameters,
 * clearChangeState drops the built changes, and cancelChange forwards cancellation to the
 * delegate.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.codeActions.ChangeMethodSignatureDataParams;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureDelegate;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureInfo;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureParameterModel;

/**
 * Generates a proposal that allows the developer to refactor the signature of a function/task.
 *
 */
public class QuickAssistChangeMethodSignatureProposal extends QuickAssistChangeMethodSignatureProposalCommon {

  private VlogRefactorChangeMethodSignatureInfo changeInfo;

  private VlogRefactorChangeMethodSignatureDelegate delegate;

  public QuickAssistChangeMethodSignatureProposal(IFile file, DVTEditor editor, RfWNamedElementAndScope element) {
    super(file, editor, element.getRfNamedElement());

    // The info is built against the project held by the language server manager, not the project
    // of the given file.
    this.changeInfo = new VlogRefactorChangeMethodSignatureInfo(LSManager.INSTANCE.getIProject(), element, editor);

    this.delegate = new VlogRefactorChangeMethodSignatureDelegate(changeInfo, true);
  }

  @Override
  protected CreateChangeStatus computeStatus() throws Exception {

    // The delegate works from changeInfo, so any updateSignature call has to come before this for
    // its name and parameters to be used.
    delegate.checkConditions(new NullProgressMonitor(), null);

    // then we create the change
    this.compositeChange = new CompositeChange("");
    delegate.createChanges(new NullProgressMonitor(), compositeChange, new HashMap<>());

    return CreateChangeStatus.OK;
  }

  /* Utils */

  public VlogRefactorChangeMethodSignatureInfo getChangeInfo() {
    return changeInfo;
  }

  public void updateSignature(String name, List<VlogRefactorChangeMethodSignatureParameterModel> parameterModels) {
    changeInfo.setSearchText(name);
    changeInfo.setParameterModels(parameterModels);
  }

  public Object createDataParams() {
    String proposalName = "";
    try {
      // If the display string throws, the empty initial name is kept and the error is ignored.
      proposalName = computeDisplayString();
    } catch (Exception e) {}
    
    List<VlogRefactorChangeMethodSignatureParameterModel> originalParameterModels = changeInfo.getOriginalParameterModels();
    // Sends the original parameter models, not the ones set through updateSignature.
    return new ChangeMethodSignatureDataParams(proposalName, originalParameterModels, changeInfo.getName());
  }

  public void clearChangeState() {
    // Clearing both changes means the next computeStatus call rebuilds them from the current
    // signature info.
    this.textChange = null;
    this.compositeChange = null;
  }

  public void cancelChange() {
    this.delegate.cancel((IProgressMonitor)null);
  }
}
