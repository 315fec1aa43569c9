/*
 * Editor action that expands the macro call in a stored offset range using the shared flow of
 * MacroExpandActionCommon, then sends the result to the language client. The range comes from
 * setStartOffset and setEndOffset rather than the editor's live selection, and both are read when
 * run starts; they default to 0. An inline result is sent back as a workspace edit with a single
 * text edit on the open document. Any other result is transferred to a fixed-name .sv file, which
 * is then opened with focus. Confirmation and error popups also go through LClient.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse;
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
import ro.evvono.dvt.ls.LanguageClientExtension;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceResponse;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Class for the macro expand-in-file actions 
 */
public class MacroExpandAction extends MacroExpandActionCommon{

	/**
	 * Start of the range that getSelection reports; it is also the offset from which a macro
	 * region is searched when that range is empty.
	 */
	private int startOffset;

	/**
	 * Exclusive end of that range. getSelection uses endOffset - startOffset as the length, so 10
	 * and 18 give an 8-character selection.
	 */
	private int endOffset;

	protected MacroExpandAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}
	
	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}
	
	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}
	
	@Override
	protected int getStartOffset() {
		return startOffset;
	}
	

	/**
	 * Shows an OK/Cancel warning through LClient and completes the returned future with true only
	 * when "OK" comes back; any other answer, including null, gives false. The completion happens
	 * asynchronously, after the popup future completes.
	 */
	public static CompletableFuture<Boolean> askConfirmation(Shell shell, String title, String message){
		CompletableFuture<Boolean> future = new CompletableFuture<Boolean>();
		CompletableFuture<String> future0 = LClient.INSTANCE.showPopupWithActionsAsync(MessageType.Warning, message, "OK", "Cancel");
		java.util.function.Consumer<String> consumer = (selected) -> {
			future.complete(Boolean.valueOf("OK".equals(selected)));
		};
		future0.thenAcceptAsync(consumer);
		return future;
	}

	@SuppressWarnings("PMD.PreserveStackTrace")
	public static void showErrorPopup(Shell shell, final String title, final String message) {
		// Sends the message to the language client as an Error-type popup.
		LClient.INSTANCE.showPopupMessage(MessageType.Error, message);
	}

	/**
	 * Turns the selection's start and end offsets into LSP positions and sends one TextEdit, keyed
	 * by the document's file URI, through applyEdit. For example, offset 10 with length 5 gives a
	 * range from the position of offset 10 to that of offset 15. The document must be an
	 * LSDocument, because its file path supplies that URI.
	 */
	@Override
	public void replaceSelection(final IDocument document, final TextSelection selection, final String content) {
		int _offset = selection.getOffset();
		int _length = selection.getLength();
		final int _endOffset = (_offset + _length);
		int _offset_1 = selection.getOffset();
		final Position _convertOffset = LSUtils.INSTANCE.convertOffsetToPosition(document, _offset_1);
		final Position _convertOffset_1 = LSUtils.INSTANCE.convertOffsetToPosition(document, _endOffset);
		String _filePath = ((LSDocument)document).getFilePath();
		final String documentUri = LSUtils.INSTANCE.convertFilePathToFileURI(_filePath);
		final Range selectionRange = new Range(_convertOffset, _convertOffset_1);
		final TextEdit _textEdit = new TextEdit(selectionRange, content);
		final WorkspaceEdit _workspaceEdit = new WorkspaceEdit(Collections.<String, List<TextEdit>>singletonMap(documentUri, Collections.<TextEdit>singletonList(_textEdit)));
		LClient.INSTANCE.run((LanguageClientExtension it) -> {
			final CompletableFuture<ApplyWorkspaceEditResponse> future = it.applyEdit(new ApplyWorkspaceEditParams(_workspaceEdit));
			final java.util.function.Consumer<ApplyWorkspaceEditResponse> _function_1 = (ApplyWorkspaceEditResponse response) -> {
				boolean _isApplied = response.isApplied();
				boolean _not = (!_isApplied);
				// A rejected edit stops here, so revealDocument runs only for edits the client
				// reports as applied.
				if (_not) {
					return;
				}
				ShowDocumentParams _showDocumentParams = new ShowDocumentParams(documentUri);
				this.revealDocument(_showDocumentParams, document);
			};
			future.thenAcceptAsync(_function_1);
		});
	}

	/**
	 * Writes the expansion as text to __expand_macro__.sv under the ${GLOBAL_STORAGE_URI} prefix,
	 * joined with the platform file separator. It then asks the client to open that file with
	 * focus. A null or unsuccessful transfer ends the method silently.
	 */
	@Override
	protected void expandMacroToFile(final String content) {
		final StringBuilder _stringBuilder = new StringBuilder();
		final StringBuilder builder = _stringBuilder.append("${GLOBAL_STORAGE_URI}");
		String _property = System.getProperty("file.separator");
		StringBuilder _append = builder.append(_property);
		_append.append("__expand_macro__.sv");
		String _string = builder.toString();
		final TransferResourceResponse response = LClient.INSTANCE.transferResource(content, _string, 
				(TransferResourceParams.ContentEncoding.text));
		if ((response == null || (!response.isSuccessful()))) {
			return;
		}
		String _targetPath = response.getTargetPath();
		String _convertFilePathToFileURI = LSUtils.INSTANCE.convertFilePathToFileURI(_targetPath);
		final ShowDocumentParams params = new ShowDocumentParams(_convertFilePathToFileURI);
		params.setTakeFocus(true);
		String _targetPath_1 = response.getTargetPath();
		LSDocumentManager _instance = LSDocumentManager.INSTANCE;
		final LSDocument macroDocument = _instance.getDocument(_targetPath_1);
		// revealDocument receives params before showDocument sends them, so an override can still
		// change the request, such as its selection.
		this.revealDocument(params,macroDocument);
		LClient.INSTANCE.run((LanguageClientExtension it) -> {
			it.showDocument(params);
		});
	}
	
	/**
	 * Nothing has to be prepared here; run goes straight on to canExpand.
	 */
	@Override
	protected void prepareEditor(ITextEditor editor) {
		//do nothing
	}
	
	@Override
	protected boolean canExpand() {
		return true;
	}

	/**
	 * Returns null for any editor that is not a DVTEditor, which makes run return before it shows
	 * any popup.
	 */
	@Override
	protected IDocument getDocument() {
		ITextEditor editor = getTextEditor();
		if(! (editor instanceof DVTEditor)){
			return null;
		}
		return ((DVTEditor)editor).getDocument();
	}
	
	/**
	 * When the project has no top file instance, run ends here with no message.
	 */
	@Override
	protected void handleNoTopFile(Display display, IProject project) {
		//do nothing
	}
	
	/**
	 * Called after an applied inline edit and before the expansion file is shown. Because it is
	 * protected and not final, subclasses can override it.
	 */
	protected void revealDocument(ShowDocumentParams params, IDocument macroDocument) {
		//do nothing 
	}
	
	/**
	 * Called from the background job in MacroExpandActionCommon.run, so checkAndExpand and the
	 * edit request both start on that job's thread.
	 */
	@Override
	protected void runExpansion(Display display, IDocument document, String expandedText, TextSelection selection, String selectedText) {
		checkAndExpand(document, expandedText, selection, selectedText);
	}
	
	/**
	 * Ignores the provider and builds the selection from the stored offsets over getDocument().
	 * With both offsets left at 0 the selection is empty at offset 0, which makes run search for a
	 * macro region from getStartOffset.
	 */
	@Override
	protected ISelection getSelection(ISelectionProvider selectionProvider) {
		return new TextSelection(getDocument(), startOffset, endOffset-startOffset);
	}

}
