/*
 * Serves the change-method-signature refactoring over the language server protocol, working on
 * whatever quick-assist proposal the code actions manager currently holds as selected. The
 * validation requests either write the requested name and parameter list into that proposal's
 * change info, or check one property of a new argument, and turn the resulting wizard state into a
 * valid flag or a severity name plus message. Applying updates the proposal's signature, converts
 * its change into document edits and returns them wrapped in a workspace edit, while discarding
 * clears the proposal's change state. When no change-signature proposal is selected, the three
 * request methods return null and discard does nothing.
 */
package ro.evvono.dvt.ls.changeMethodSignature;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.ltk.core.refactoring.Change;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSRefactorUtils;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.codeActions.CodeActionsManager;
import ro.evvono.dvt.ls.extendedDataTypes.ApplyChangeMethodSignatureParams;
import ro.evvono.dvt.ls.extendedDataTypes.ApplyChangeMethodSignatureResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateChangeMethodSignatureParams;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateChangeMethodSignatureResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateNewArgumentPropertyParams;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateNewArgumentPropertyResponse;
import ro.evvono.dvt.ui.actions.RenameUtils;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistChangeMethodSignatureProposal;
import ro.evvono.vlogdt.ui.editor.utils.VlogRefactorChangeMethodSignatureUtils;
import ro.evvono.vlogdt.ui.editor.utils.VlogRefactorChangeMethodSignatureUtilsCommon;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureInfo;

/**
 * Single-instance enum with no mutable fields of its own; all refactoring state lives in the
 * selected proposal.
 */
public enum ChangeMethodSignatureManager {
  INSTANCE;

  private static final String ERROR_SEVERITY = "Error";
  private static final String WARNING_SEVERITY = "Warning";

  //properties
  private static final String TYPE_KEY = "type";
  private static final String NAME_KEY = "name";
  private static final String VALUE_KEY = "value";

  /**
   * Returns null when cancelled, when no change-signature proposal is selected, when it has no
   * change info, or when a failing state's severity maps to no name.
   */
  public ValidateChangeMethodSignatureResponse validateChangeMethodSignature(
      BooleanSupplier isCancelled,
      ValidateChangeMethodSignatureParams params) {
    if (isCancelled.getAsBoolean()) {
      return null;
    }
    String newName = params.getName();
    List paramList = params.getParams();
    ICompletionProposal selectedProposal = CodeActionsManager.INSTANCE.getSelectedProposal();
    VlogRefactorChangeMethodSignatureInfo changeInfo;
    if (!(selectedProposal instanceof QuickAssistChangeMethodSignatureProposal)) {
      return null;
    }
    changeInfo = ((QuickAssistChangeMethodSignatureProposal)selectedProposal).getChangeInfo();
    if(changeInfo == null) {
      return null;
    }
    // The requested name and parameters are written into the proposal's own change info before
    // validation, so the validator reads them from there, and they stay set after this call
    // returns.
    changeInfo.setSearchText(newName);
    List newModels = paramList;
    changeInfo.setParameterModels(newModels);
    VlogRefactorChangeMethodSignatureUtilsCommon.ChangeMethodSignatureWizardState status = VlogRefactorChangeMethodSignatureUtils.INSTANCE
        .validateRename(newName, changeInfo);
    if (status.isValid()) {
      return new ValidateChangeMethodSignatureResponse(true);
    } else {
      String severityName = severityName(status.getSeverity());
      if (severityName == null) {
        return null;
      }
      String message = status.getMessage();
      // Only this exact validator message gains a trailing period; all other messages pass through
      // unchanged.
      if ("The method signature has not changed".equals(message)) {
        message += ".";
      }
      return new ValidateChangeMethodSignatureResponse(false, severityName, message);
    }
  }

  public ValidateNewArgumentPropertyResponse validateNewArgumentProperty(
      BooleanSupplier isCancelled,
      ValidateNewArgumentPropertyParams params) {
    if (isCancelled.getAsBoolean()) {
      return null;
    }
    String key = params.getKey();
    String value = params.getValue();

    VlogRefactorChangeMethodSignatureUtilsCommon.ChangeMethodSignatureWizardState status = null;
    // Any key other than "type", "name" or "value" leaves status null, which returns null below; a
    // null key makes the String switch throw a NullPointerException.
    switch (key) {
      case TYPE_KEY:
        status = VlogRefactorChangeMethodSignatureUtils.INSTANCE
            .validateArgumentType(value);
        break;
      case NAME_KEY:
        status = VlogRefactorChangeMethodSignatureUtils.INSTANCE
            .validateArgumentName(value);
        break;
      case VALUE_KEY:
        status = VlogRefactorChangeMethodSignatureUtils.INSTANCE.validateValue(value);
        break;
    }
    if (status == null) {
      return null;
    }
    if (status.isValid()) {
      return new ValidateNewArgumentPropertyResponse(true);
    } else {
      String severityName = severityName(status.getSeverity());
      if (severityName == null) {
        return null;
      }
      String message = status.getMessage();
      // Only these three exact empty-value messages gain an exclamation mark.
      if ("Argument type cannot be empty".equals(message)
          || "Argument name cannot be empty".equals(message)
          || "Value cannot be empty".equals(message)) {
        message += "!";
      }
      return new ValidateNewArgumentPropertyResponse(false, severityName, message);
    }
  }

  // Maps the wizard state's severity code to the name sent to the client
  private String severityName(int severity) {
    String severityName = null;
    // Code 3 becomes "Error" and code 2 becomes "Warning"; any other code, for example 1, yields
    // null, which makes both validators return null instead of a response.
    switch (severity) {
      case 3:
        severityName = ERROR_SEVERITY;
        break;
      case 2:
        severityName = WARNING_SEVERITY;
        break;
    }
    return severityName;
  }

  /**
   * Returns null when cancelled, when no change-signature proposal is selected, when the proposal
   * yields no change, or when the change converts to no edits.
   */
  public ApplyChangeMethodSignatureResponse applyChangeMethodSignature(BooleanSupplier isCancelled,
                                                                       ApplyChangeMethodSignatureParams params) {
    if (isCancelled.getAsBoolean()) {
      return null;
    }
    ICompletionProposal currentProposal = CodeActionsManager.INSTANCE.getSelectedProposal();
    if (!(currentProposal instanceof QuickAssistChangeMethodSignatureProposal)) {
      return null;
    }

    ((QuickAssistChangeMethodSignatureProposal) currentProposal)
        .updateSignature(params.getName(), params.getParams());
    // Read only after updateSignature has been called on the same proposal with the requested name
    // and parameters.
    Change change = ((QuickAssistChangeMethodSignatureProposal) currentProposal).getChange();
    if (change == null) {
      return null;
    }
    WorkspaceEdit workspaceEdit = createWorkspaceEdit(change, params.getPreview());
    if (workspaceEdit == null) {
      return null;
    }
    // createWorkspaceEdit already returns null for an empty edit list, so this message covers an
    // edit whose document changes are absent or empty after construction.
    if (workspaceEdit.getDocumentChanges() == null || workspaceEdit.getDocumentChanges().isEmpty()) {
      LClient.INSTANCE.run(client -> {
        client.showMessage(new MessageParams(MessageType.Info,
            "No changes to be perfomed on the method signature."));
      });
      return null;
    }

    return new ApplyChangeMethodSignatureResponse(workspaceEdit);
  }

  /**
   * Returns null when the change converts to a null or empty edit list; with preview set, the
   * edits are also passed to the dummy-file insertion before being wrapped with the shared change
   * annotations.
   */
  private WorkspaceEdit createWorkspaceEdit(Change change, boolean preview) {
    List textDocumentEdits = LSUtils.INSTANCE.convertChangeToEdits(change);
    if (textDocumentEdits == null || textDocumentEdits.isEmpty()) {
      return null;
    }
    if (preview) {
      RenameUtils.INSTANCE.createAndInsertInDummyFile(textDocumentEdits);
    }
    WorkspaceEdit workspaceEdit = new WorkspaceEdit(textDocumentEdits);
    workspaceEdit.setChangeAnnotations(LSRefactorUtils.ANNOTATIONS);
    return workspaceEdit;
  }

  /**
   * Unlike the other entry points this takes no cancellation flag.
   */
  public void discardChangeMethodSignature() {
    ICompletionProposal selectedProposal = CodeActionsManager.INSTANCE.getSelectedProposal();
    if (!(selectedProposal instanceof QuickAssistChangeMethodSignatureProposal)) {
      return;
    }
    ((QuickAssistChangeMethodSignatureProposal) selectedProposal).clearChangeState();
  }
}
