/*
 * Language-server variant of the macro expand action. The range to expand is set from outside
 * through setExpansionStart and setExpansionEnd, and getSelection and getCaretOffset report that
 * range against the DVT editor's document. insertExpansion wraps the given text, transfers it to a
 * temporary file and asks the client to show it, while replaceSelectionText replaces text in place
 * through a workspace edit. Both paths end in the onDocumentOpened hook, which does nothing here
 * and lets subclasses react to the affected document.
 */
package ro.evvono.edt.base.ui.actions;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceResponse;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;

public class MacroExpandAction extends MacroExpandActionCommon {

	/**
	 * Character offsets of the range to expand; both are 0 until the setters are called, which
	 * gives an empty selection at offset 0.
	 */
	private int expansionStart;
	private int expansionEnd;

	public MacroExpandAction(ResourceBundle bundle, String prefix, ITextEditor editor, AbstractRfManager manager) {
		super(bundle, prefix, editor, manager);
	}

	public void setExpansionStart(int expansionStart) {
		this.expansionStart = expansionStart;
	}

	public void setExpansionEnd(int expansionEnd) {
		this.expansionEnd = expansionEnd;
	}

	@Override
	protected boolean isReadyToExpand() {
		return true;
	}

	@Override
	protected void insertExpansion(String selection, int line) {
		// The same fixed file name is built on every call, joined with the platform file
		// separator, so each transfer targets the same temporary file.
		String tmpFileName = "${GLOBAL_STORAGE_URI}" + System.getProperty("file.separator") + "__expand_macro__.e";
		// The text is placed between fixed opening and closing markers, each separated from it by
		// a blank line.
		StringBuilder macro = new StringBuilder("<'\n\n").append(selection).append("\n\n'>\n");
		TransferResourceResponse resp = LClient.INSTANCE.transferResource(macro.toString(), tmpFileName,
				TransferResourceParams.ContentEncoding.text);
		// A null or failed transfer ends the action silently, with no document shown.
		if ((resp == null) || !resp.isSuccess()) {
			return;
		}
		// open the transferred file
		ShowDocumentParams params = new ShowDocumentParams(LSUtils.INSTANCE.convertFilePathToFileURI(resp.getFilePath()));
		params.setTakeFocus(true);
		// The hook runs before the show-document request is sent, with the document the manager
		// holds for the transferred path.
		onDocumentOpened(params, LSDocumentManager.INSTANCE.getDocument(resp.getFilePath()));
		LClient.INSTANCE.run(client -> client.showDocument(params));
	}

	/**
	 * Ignores the provider and builds the selection from the stored range; for example start 10
	 * and end 25 give offset 10 and length 15.
	 */
	@Override
	protected ISelection getSelection(ISelectionProvider provider) {
		return new TextSelection(getSourceDocument(), expansionStart, expansionEnd - expansionStart);
	}

	@Override
	protected void prepareEditor(ITextEditor editor) {
		// Do nothing
	}

	/**
	 * Returns null when the editor is not a DVT editor.
	 */
	@Override
	protected IDocument getSourceDocument() {
		ITextEditor editor = getTextEditor();
		if (!(editor instanceof DVTEditor)) {
			return null;
		}
		return ((DVTEditor) editor).getDocument();
	}

	@Override
	protected int getCaretOffset() {
		return expansionStart;
	}

	protected void onDocumentOpened(ShowDocumentParams params, IDocument document) {}

	/**
	 * Converts the selection's start and end offsets to positions and applies a single-edit
	 * workspace edit to the document's file, so doc must be an LSDocument. onDocumentOpened runs
	 * only after the client reports the edit as applied, on a separate async stage; an edit that
	 * is not applied leaves the hook uncalled.
	 */
	@Override
	public void replaceSelectionText(IDocument doc, TextSelection selection, String newText) {
		int off = selection.getOffset();
		int endOff = selection.getOffset() + selection.getLength();
		
		Position start = LSUtils.INSTANCE.convertOffsetToPosition(doc, off);
		Position end = LSUtils.INSTANCE.convertOffsetToPosition(doc, endOff);

		String fileUri = LSUtils.INSTANCE.convertFilePathToFileURI(((LSDocument)doc).getFilePath());
		Map<String, List<TextEdit>> docChanges = Collections.singletonMap(
				fileUri,
				Collections.singletonList(new TextEdit(new Range(start, end), newText))
			);
		WorkspaceEdit edit = new WorkspaceEdit(docChanges);
		LClient.INSTANCE.run(client -> client.applyEdit(new ApplyWorkspaceEditParams(edit)).thenAcceptAsync(
						res -> {
							if (!res.isApplied()) {
								return;
							}
							onDocumentOpened(new ShowDocumentParams(fileUri), doc);
						}));
	}
}
