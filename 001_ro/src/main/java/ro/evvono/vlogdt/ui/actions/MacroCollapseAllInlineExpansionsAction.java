/*
 * Fills in the hooks of the collapse-all base class for a language-server client, so edits go out
 * as workspace edits and prompts go through MacroExpandAction popups with no Shell. The base scans
 * expansions and queues replacements; this class sends the final full-document text as one
 * AnnotatedTextEdit. Line lists are shown as links of the form [line](uri#line) built from
 * filePath. Confirmations are asynchronous, so the work that follows a prompt resumes inside
 * thenAccept rather than after the call returns.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.AnnotatedTextEdit;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.ui.macroexpansion.MacroExpansionScanner;
import ro.evvono.vlogdt.ui.macroexpansion.MacroExpansionScanner.Expansion;

public class MacroCollapseAllInlineExpansionsAction extends MacroCollapseAllInlineExpansionsActionCommon {
    private String filePath;

    public MacroCollapseAllInlineExpansionsAction(ResourceBundle bundle, String prefix, ITextEditor editor,
            String filePath, int cursorOffset) {
        super(bundle, prefix, editor);
        this.filePath = filePath;
        // cursorOffset is a base-class field; getCollapseOffset hands it back so applyChanges can
        // move it past the edits.
        this.cursorOffset = cursorOffset;
    }

    @Override
    protected Shell getShell(ITextEditor editor) {
        return null;
    }

    /**
     * No shell exists in this context, so the shell argument is ignored and the usability check in
     * collapseAllInEditor always passes.
     */
    @Override
    protected boolean isUsable(Shell shell) {
        return true;
    }

    @Override
    protected CompletableFuture<Boolean> askConfirmation(String title, String msg) {
        return null;
    }

    @Override
    protected void handleMissingProject(Display display, IProject project) {
    }

    @Override
    protected void applyCollapse(Display display, String fileURI, String fileContent, String path,
            IDocument vlogEditor, String margin, Expansion expansion) {
        // Ignores the display and goes straight to the base collapseIfChanged.
        collapseIfChanged(fileURI, fileContent, path, vlogEditor, margin, expansion);
    }

    @Override
    protected IDocument getDocumentFor(ITextEditor editor) {
        // Only DVTEditor documents are handled; any other editor yields null, which makes
        // collapseAllInEditor stop early.
        if (!(editor instanceof DVTEditor))
            return null;

        return ((DVTEditor) editor).getDocument();
    }

    @Override
    protected void replaceRange(IDocument document, int offset, int length, String newText) {
        // Offsets are converted to line and character positions against the document as it is now,
        // before any edit is sent.
        int endOffset = offset + length;
        Position start = LSUtils.INSTANCE.convertOffsetToPosition(document, offset);
        Position end = LSUtils.INSTANCE.convertOffsetToPosition(document, endOffset);

        // The cast requires the document to be an LSDocument, since its file path names the URI
        // the edit targets.
        String vlogFilePath = ((LSDocument) document).getFilePath();
        String vlogUri = LSUtils.INSTANCE.convertFilePathToFileURI(vlogFilePath);

        Map<String, List<TextEdit>> changes = Collections.singletonMap(vlogUri,
                Collections
                        .singletonList(
                                new AnnotatedTextEdit(new Range(start, end), newText, "annotationPreview")));
        WorkspaceEdit workspaceEdit = new WorkspaceEdit(changes);

        // The edit is sent through the client; the document is shown only when the client reports
        // the edit as applied, and a rejected edit ends silently.
        LClient.INSTANCE.run(client -> {
            CompletableFuture<ApplyWorkspaceEditResponse> future = client
                    .applyEdit(new ApplyWorkspaceEditParams(workspaceEdit));
            future.thenAcceptAsync(response -> {
                if (!response.isApplied()) {
                    return;
                }

                ShowDocumentParams params = new ShowDocumentParams(vlogUri);
                showDocument(params, document);
            });
        });
    }

    /**
     * Empty hook called after a successful edit; overriding it is the way to reveal the edited
     * document.
     */
    protected void showDocument(ShowDocumentParams params, IDocument vlogDocument) {
    }

    @Override
    protected void reportMismatches() {
        try {
            String vlogUri = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);
            StringBuilder sb = new StringBuilder(
                    "The expansions found at the following lines do not match the current macro definitions: ");
            IDocument vlogDocument = getDocumentFor(getTextEditor());
            List<Integer> lines = new ArrayList<>();
            for (int i = 0; i < nestedChanges.size(); i++) {
                int line = vlogDocument.getLineOfOffset(nestedChanges.get(i).offset + LINE_OFFSET);
                lines.add(line + 1);
                sb.append("[").append(line + 1).append("](").append(vlogUri).append("#")
                        .append(line + 1).append(")");
                if (i < nestedChanges.size() - 1) {
                    sb.append(", ");
                }
            }
            sb.append(". Do you wish to proceed?");
            MacroExpandAction.showConfirmPopup((Shell) null, (String) null, sb.toString()).thenAccept(choice -> {
                if (!choice) {
                    // A refusal drops every queued replacement, not only the mismatched ones, so
                    // applyChanges returns without editing.
                    pendingChanges.clear();
                }
                nestedChanges.clear();
                applyChanges();
            });
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    protected void reportUncollapsibleLines(List<Integer> lines) {
        // The lines arrive already 1-based from reportExpansionLines, so they are used as given.
        String vlogUri = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);
        StringBuilder sb = new StringBuilder();
        sb.append("The expansions at the following lines could not be collapsed: ");
        for (int i = 0; i < lines.size(); i++) {
            sb.append("[").append(lines.get(i)).append("](").append(vlogUri).append("#")
                    .append(lines.get(i)).append(")");
            if (i < lines.size() - 1) {
                sb.append(", ");
            }
        }
        sb.append(". Please ensure that each expansion contains: "
                + "@DVT_EXPAND_MACRO_INLINE_START, @DVT_EXPAND_MACRO_INLINE_ORIGINAL and @DVT_EXPAND_MACRO_INLINE_END.");
        MacroExpandAction.showErrorPopup((Shell) null, (String) null, sb.toString());
    }

    @Override
    protected void reportNoExpansions() {
        MacroExpandAction.showErrorPopup((Shell) null, (String) null, "There are no macro expansions in file!");

    }

    /**
     * On yes, collapseEach runs, which removes nested expansions from the list itself; on no,
     * nothing is queued or applied.
     */
    @Override
    protected void confirmNested(List<Integer> lines, ITextEditor editor, IDocument document,
            MacroExpansionScanner scanner, List<Expansion> expansions, IProgressMonitor monitor) {
        String vlogUri = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);
        StringBuilder sb = new StringBuilder();
        sb.append("There are nested expansions inside the expansions beginning at the following lines: ");
        for (int i = 0; i < lines.size(); i++) {
            sb.append("[").append(lines.get(i)).append("](").append(vlogUri).append("#")
                    .append(lines.get(i)).append(")");
            if (i < lines.size() - 1) {
                sb.append(", ");
            }
        }
        sb.append(". Do you wish to proceed?");

        MacroExpandAction.showConfirmPopup((Shell) null, (String) null, sb.toString()).thenAccept(choice -> {
            if (choice) {
                collapseEach(editor, document, scanner, expansions, monitor);
            }
        });
    }

    /**
     * applyChanges reads this value and then writes the shifted cursor back into cursorOffset, so
     * a later run starts from the adjusted position.
     */
    @Override
    protected int getCollapseOffset() {
        return cursorOffset;
    }
}
