/*
 * Extract-to-module proposal that works through a language-server client instead of dialogs.
 * getDialogMessage runs checkSelection, whose askConfirmation callback stores the proposed module
 * name and always returns OK, and that name becomes the dialog message. getData gives the client
 * default values for the new file, and accept stores the path and name the client sends back.
 * Errors are forwarded to the client as messages.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.extendedDataTypes.codeActions.ExtractToFileAdditionalDataParams;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.IOpenWizardQuickProposal;
import ro.evvono.vlogdt.model.reflection.RfDefElement;

/**
 * QuickFix that extracts selected declarations to a new module
 *
 */
public class QuickAssistExtractToModuleProposal extends QuickAssistExtractToModuleProposalCommon
    implements IOpenWizardQuickProposal {
  /**
   * Empty until checkSelection reports a message through askConfirmation.
   */
  private String moduleName = "";

  public QuickAssistExtractToModuleProposal(String displayString, int selectionStart,
      int selectionEnd, String selectedText, RfDefElement extractScope, IFile file) {
    super(displayString, selectionStart, selectionEnd, selectedText, extractScope, file);
  }

  @Override
  protected CreateChangeStatus askConfirmation(String moduleName) {
    this.moduleName = moduleName;
    return CreateChangeStatus.OK;
  }

  @Override
  public String getDialogMessage(IDocument document) {
    // checkSelection needs the document and fills moduleName as a side effect, so the name is valid
    // only after this call.
    this.triggerDocument = document;
    checkSelection();
    return moduleName;
  }

  @Override
  protected void showError(String titleMessage, String detailMessage) {
    // The title and detail go out as one error message, separated by a newline.
    LClient.INSTANCE
        .run(languageClient -> languageClient.showMessage(new MessageParams(MessageType.Error, titleMessage + '\n' + detailMessage)));
  }

  @Override
  public void accept(Object additionalData) {
    // The cast expects the same parameter type that getData produces.
    ExtractToFileAdditionalDataParams data = (ExtractToFileAdditionalDataParams) additionalData;
    this.extractedFilePath = data.getFilePath();
    this.extractedFileName = data.getFileNameWithoutExtension();
  }

  @Override
  public Object getData() {
    // Example: for a file at /work/rtl/top.sv, the defaults are directory /work/rtl, name
    // new_file_for_extracted_module and extension .sv.
    return new ExtractToFileAdditionalDataParams(getDisplayString(),
        file3.getLocation().removeLastSegments(1).toOSString(), "new_file_for_extracted_module",
        "." + file3.getLocation().getFileExtension());
  }
}
