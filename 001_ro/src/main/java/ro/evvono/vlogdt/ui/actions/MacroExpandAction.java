/*
 * Language-server variant of the macro expand action: popups, edits and shown documents go through
 * LClient rather than editor widgets. The caller supplies the selection through setSelectionStart
 * and setSelectionEnd, which getCursorOffset and selectionOf then read back. A plain expansion
 * becomes a single-file WorkspaceEdit. A full expansion is written to a temporary file that the
 * client is asked to open.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.MessageType;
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
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceResponse;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class MacroExpandAction extends MacroExpandActionCommon {

	/**
	 * Both offsets stay 0 until their setters are called.
	 */
	private int selectionStart;
	private int selectionEnd;

	protected MacroExpandAction(final ResourceBundle bundle, final String prefix, final ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	public void setSelectionStart(int selectionStart) {
		this.selectionStart = selectionStart;
	}

	public void setSelectionEnd(int selectionEnd) {
		this.selectionEnd = selectionEnd;
	}

	@Override
	protected int getCursorOffset() {
		return selectionStart;
	}

	/**
	 * Also called by the collapse action. The future completes with true only when the client
	 * answers with the "OK" action; any other answer, null included, gives false.
	 */
	public static CompletableFuture<Boolean> showConfirmPopup(
			final Shell shell, 
			final String title,
			final String message) {
		
		final CompletableFuture<Boolean> result = new CompletableFuture<Boolean>();

		LClient.INSTANCE.showPopupWithActionsAsync(MessageType.Warning, message, "OK", "Cancel")
				.thenAcceptAsync(
						(r) -> result.complete("OK".equals(r)));

		return result;
	}

	public static void showErrorPopup(
			final Shell shell, 
			final String title, 
			final String message) {
		
		LClient.INSTANCE.showPopupMessage(MessageType.Error, message);
	}

	/**
	 * Converts the selection's start and end offsets to LSP positions and sends one TextEdit that
	 * replaces that range with text. The document must be an LSDocument so its file path can name
	 * the edit. onDocumentShown runs only when the client reports the edit as applied.
	 */
	@Override
	public void applyPlainExpansion(IDocument document, TextSelection textSelection, String text) {

		final int offsetStart = textSelection.getOffset();
		final int offsetEnd = textSelection.getOffset() + textSelection.getLength();

		final Position start = LSUtils.INSTANCE.convertOffsetToPosition(document, offsetStart);
		final Position end = LSUtils.INSTANCE.convertOffsetToPosition(document, offsetEnd);

		final String filePath = ((LSDocument) document).getFilePath();

		final String fileURIString = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);

		final Map<String, List<TextEdit>> changes = Collections.singletonMap(fileURIString,
				Collections.singletonList(new TextEdit(new Range(start, end), text)));

		WorkspaceEdit workspaceEdit = new WorkspaceEdit(changes);

		LClient.INSTANCE.run(client -> client.applyEdit(new ApplyWorkspaceEditParams(workspaceEdit))
				.thenAcceptAsync(workspaceEditResponse -> {
					if (!workspaceEditResponse.isApplied()) {
						return;
					}

					onDocumentShown(new ShowDocumentParams(fileURIString),
							document);
				}));
	}

	@Override
	protected void expandAndNotify(final String expandedText) {
		// The file name sits under the global storage placeholder, which is passed to
		// transferResource unresolved.
		final String tempFileLocation = "${GLOBAL_STORAGE_URI}" + System.getProperty("file.separator")
				+ "__expand_macro__.sv";

		TransferResourceResponse transferResponse = LClient.INSTANCE.transferResource(
				expandedText,
				tempFileLocation,
				TransferResourceParams.ContentEncoding.text);

		// A missing or failed transfer ends the action with nothing shown.
		if (transferResponse == null || !transferResponse.isSuccess()) {
			return;
		}

		final ShowDocumentParams params = new ShowDocumentParams(LSUtils.INSTANCE
				.convertFilePathToFileURI(transferResponse.getFilePath()));

		params.setTakeFocus(true);
		// onDocumentShown runs before the client is asked to show the document.
		onDocumentShown(params, LSDocumentManager.INSTANCE.getDocument(transferResponse.getFilePath()));

		LClient.INSTANCE.run(extension -> extension.showDocument(params));
	}

	@Override
	protected void prepareEditor(ITextEditor editor) {

	}

	@Override
	protected boolean canExpand() {
		return true;
	}

	/**
	 * Returns null unless the editor is a DVTEditor.
	 */
	@Override
	protected IDocument getDocument() {
		final ITextEditor editor = getTextEditor();

		if (!(editor instanceof DVTEditor)) {
			return null;
		}

		return ((DVTEditor) editor).getDocument();
	}

	@Override
	protected void showMacroFailure(Display display, IProject project) {
	}

	@Override
	protected void showExpansionResult(Display display, IDocument document, String expandedText,
			TextSelection textSelection, String startMacroMarker) {

		handleEmptyExpansion(document, expandedText, textSelection, startMacroMarker);
	}

	/**
	 * Builds the selection from the stored offsets: a start of 10 and an end of 25 give offset 10
	 * and length 15.
	 */
	@Override
	protected ISelection selectionOf(ISelectionProvider provider) {
		return new TextSelection(getDocument(), this.selectionStart, this.selectionEnd - this.selectionStart);
	}

	/**
	 * Hook called after an applied plain edit and before an expansion file is shown; it does
	 * nothing here.
	 */
	protected void onDocumentShown(final ShowDocumentParams params, final IDocument document) {
	}
}
