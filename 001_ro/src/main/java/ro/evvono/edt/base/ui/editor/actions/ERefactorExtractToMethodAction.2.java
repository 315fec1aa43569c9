package ro.evvono.edt.base.ui.editor.actions;

import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.quickassist.EQuickAssistExtractMethodProcessor;

/**
 * handler used for Extract to Method / Task Refactoring
 */
public class ERefactorExtractToMethodAction extends TextEditorAction {

  /**
   * The display strings are matched exactly against the proposal labels, so a proposal that is
   * renamed is no longer applied.
   */
  public static final String EXTRACT_TO_METHOD = "Extract to method";
  public static final String EXTRACT_TO_TCM = "Extract to TCM";

  /**
   * "\R" matches any line break, including CRLF, so a multi-line selection appears on one line in
   * the message.
   */
  protected static final Pattern WS = Pattern.compile("\\R");  
  protected ITextViewer fViewer;
  protected IEPluginConfig fPluginConfig;

  /**
   * @param bundle
   * @param prefix
   * @param editor
   */
  public ERefactorExtractToMethodAction(ResourceBundle bundle, String prefix, ITextEditor editor, IEPluginConfig pluginConfig) {
    super(bundle, prefix, editor);
    this.fPluginConfig = pluginConfig;  
  }
 
  /**
   * Runs only on a DVTEditor that has a document and a selection provider. An empty selection, or
   * one that is not a text selection, shows the empty-selection message; a selection that yields
   * no proposals shows the unsupported message.
   */
  @Override
  public void run() {
    ITextEditor editor = getTextEditor();
    if (editor == null || !(editor instanceof DVTEditor)) {
      return;
    }

    IDocumentProvider provider = editor.getDocumentProvider();
    if (provider == null) {
      return;
    }

    IDocument document = provider.getDocument(editor.getEditorInput());
    if (document == null) {
      return;
    }

    fViewer = ((DVTEditor) editor).getTextViewer(); 
    if (fViewer.getSelectionProvider() == null) {
      return;
    }

    ISelection selection = fViewer.getSelectionProvider().getSelection();
    if (selection instanceof ITextSelection) {

      //Retrieve selection            
      String selectedString = ((ITextSelection) selection).getText();
      if (selectedString == null || selectedString.isEmpty()) {
        popEmptySelection();
        return;
      }

      EQuickAssistExtractMethodProcessor processor = new EQuickAssistExtractMethodProcessor(
          fPluginConfig, fViewer, editor);

      // Proposals come from the quick-assist processor, so this action supports the same
      // selections that quick assist offers.
      DVTAbstractQuickAssistProposal[] proposals = processor.getProposals(false);
      if (proposals == null || proposals.length == 0) {
        popUnsupportedElement(selectedString);
        return;
      }
      applyProposal(proposals, document);
    } else {
      popEmptySelection();
      return;
    }
  }

  /**
   * Applies every proposal whose label equals EXTRACT_TO_METHOD. Subclasses override this to pick
   * a different label. If nothing matches, nothing happens and no message is shown.
   */
  protected void applyProposal(ICompletionProposal[] proposals, IDocument document) {
    for (ICompletionProposal proposal : proposals) {
      if (proposal.getDisplayString().equals(EXTRACT_TO_METHOD)) {
        proposal.apply(document);      
      }
    }
  }

  /**
   * Skipped in test mode so that a modal dialog cannot block automated runs.
   */
  protected void popEmptySelection() {
    if (TestHelper.isTestMode()) {
      /* no pop ups in test mode */
      return;
    }

    // asyncExec runs the dialog on the UI thread after the action returns, so it is safe to call
    // from a thread other than the UI thread.
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      MessageDialog dlg = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
          ERefactorExtractToMethodAction.EXTRACT_TO_METHOD,
          null,
          "Cannot perform extract to method on empty selection.\nPlease select a valid e-Language block of actions.",
          MessageDialog.INFORMATION, new String[] { "OK" }, 0);
      dlg.open();
    });
  }

  protected void popUnsupportedElement(String selectedString) {
    if (TestHelper.isTestMode()) {
      /* no pop ups in test mode */
      return;
    }

    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      MessageDialog dlg = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
          ERefactorExtractToMethodAction.EXTRACT_TO_METHOD,
          null,
          "The operation is unavailable on the current selection: '"
              + DVTStringUtil.replaceAll(WS, selectedString, " ")
              + "'\nPlease select a valid e-Language block of actions.",
          MessageDialog.INFORMATION,
          new String[] { "OK" },
          0);
      dlg.open();
    });
  }

}
