/*
 * Handles the Code Factory commands sent by the language client: placing input at the caret,
 * clearing that input, and loading a user template. placeInput clears the proposal cache, resolves
 * the document URI to an open editor, finds the named element at the caret and starts the
 * smart-copy action there. clearInput drops the cached waveform input path and, only if smart-copy
 * orders exist, flushes them and clears the proposal cache. loadTemplate caches the template's
 * proposal and then has the client reopen content assist, so the new proposal appears preselected.
 */
package ro.evvono.dvt.ls.codeFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.smartcopy.SmartCopyEditorStartAction;
import ro.evvono.dvt.ui.smartcopy.SmartCopyMessages;
import ro.evvono.dvt.ui.smartcopy.SmartCopyPrincipal;
import ro.evvono.dvt.waveform.viewer.code.factory.WaveformViewerCodeFactoryInputCacheService;

public enum CodeFactoryManager {
    INSTANCE;

    public void placeInput(TextDocumentPositionParams textPos) {
        // remove any proposals left over at this point
        CodeFactoryHelper.INSTANCE.clearCache();
        String fileAbsPath = LSUtils.INSTANCE.convertFileURIToFilePath(textPos.getTextDocument().getUri());

        DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(fileAbsPath);
        if (editor == null) {
            return;
        }

        IDocument lsDocument = editor.getDocument();
        // Only language-server documents are handled; any other document makes the call return
        // without a message.
        if (!(lsDocument instanceof LSDocument)) {
            return;
        }

        IFile currentFile = LSManager.INSTANCE.getIProject().getFile(fileAbsPath);
        // The LSP line and character are converted to a character offset, which is used both for
        // the element lookup and to start smart copy.
        int position = LSUtils.INSTANCE.convertPositionToOffset(lsDocument, textPos.getPosition());

        IRfNamedElement scope = LSUtils.INSTANCE.getNamedElementAtOffset(lsDocument, position);

        // If no named element encloses the caret, an error status is shown and smart copy does not
        // start.
        if (scope == null) {
            SmartCopyEditorStartAction.getInstance().showStatus(
                    SmartCopyMessages.STATUS_MESSAGE_ERROR_NULL_SCOPE, true);
            return;
        }

        // scope and file can be found

        SmartCopyEditorStartAction.getInstance().startSmartCopy(editor, currentFile, scope, position);
        SmartCopyEditorStartAction.getInstance().open();
    }

    public void clearInput() {
        IProject project = LSManager.INSTANCE.getIProject();
        // The cached waveform input path is cleared even when there are no orders to flush.
        WaveformViewerCodeFactoryInputCacheService.clearCachedPath(project);

        if (!SmartCopyPrincipal.INSTANCE.isOrdered()) {
            return;
        }

        SmartCopyPrincipal.INSTANCE.flushOrders(project);
        CodeFactoryHelper.INSTANCE.clearCache();
        SmartCopyEditorStartAction.getInstance().showStatus("Code Factory Input Cleared", false);
    }

    public void loadTemplate(TextDocumentIdentifier identifier) {
        String absPathToTemplate = LSUtils.INSTANCE.convertFileURIToFilePath(identifier.getUri());
        CodeFactoryHelper.INSTANCE.loadTemplate(absPathToTemplate);

        // Content assist is triggered even when loading failed, so the list reopens either way.
        LClient.INSTANCE.run(client -> client.executeCommand(LSConstants.VSCodeCommands.TRIGGER_CONTENT_ASSIST.getId()));
    }

}
