package ro.evvono.edt.base.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.IEPluginConfig;

/**
 * Same flow as extract to method; only the chosen proposal label and the dialog texts differ.
 */
public class ERefactorExtractToTCMAction extends ERefactorExtractToMethodAction {

  /**
   * @param bundle
   * @param prefix
   * @param editor
   * @param pluginConfig
   */
  public ERefactorExtractToTCMAction(ResourceBundle bundle, String prefix, ITextEditor editor,
      IEPluginConfig pluginConfig) {
    super(bundle, prefix, editor, pluginConfig);
  }
  
  /**
   * Only the proposal labelled EXTRACT_TO_TCM is applied; the extract-to-method proposal from the
   * same processor is ignored.
   */
  @Override
  protected void applyProposal(ICompletionProposal[] proposals, IDocument document) {

    for (ICompletionProposal proposal : proposals) {
      if (proposal.getDisplayString().equals(EXTRACT_TO_TCM)) {
        proposal.apply(document);      
      }
    }
  }

  @Override
  protected void popEmptySelection() {
    if (TestHelper.isTestMode()) {
      /* no pop ups in test mode */
      return;
    }

    // Posted to the UI thread so the caller never blocks on the dialog.
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      MessageDialog dlg = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
          ERefactorExtractToMethodAction.EXTRACT_TO_TCM,
          null,
          "Cannot perform extract to task on empty selection.\nPlease select a valid block of actions.",
          MessageDialog.INFORMATION, new String[] { "OK" }, 0);
      dlg.open();
    });
  }

  @Override
  protected void popUnsupportedElement(String selectedString) {
    if (TestHelper.isTestMode()) {
      /* no pop ups in test mode */
      return;
    }

    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      MessageDialog dlg = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
          ERefactorExtractToMethodAction.EXTRACT_TO_TCM,
          null,
          "The operation is unavailable on the current selection: '"
              + DVTStringUtil.replaceAll(WS, selectedString, " ")
              + "'\nPlease select a valid block of actions.",
          MessageDialog.INFORMATION,
          new String[] { "OK" },
          0);
      dlg.open();
    });
  }
}
