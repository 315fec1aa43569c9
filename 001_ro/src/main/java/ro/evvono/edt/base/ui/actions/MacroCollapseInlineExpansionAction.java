/*
 * Language-server variant of the macro collapse action: it reads the document from a DVT editor
 * and applies the collapse as a workspace edit sent through the language client instead of editing
 * the document directly. The shared parent drives scanning, validation and reindentation, then
 * calls replaceExpansion with the text to restore.
 */
package ro.evvono.edt.base.ui.actions;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.base.ui.macroexpansion.MacroExpansionScanner.Expansion;

public class MacroCollapseInlineExpansionAction extends MacroCollapseInlineExpansionActionCommon {

	public MacroCollapseInlineExpansionAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	protected void prepareEditor(ITextEditor editor) {
		// Do nothing
	}

	/**
	 * Always collapsible here, so the parent never stops at this check.
	 */
	@Override
	protected boolean isCollapsible() {
		return true;
	}

	/**
	 * Converts the expansion's start and end character offsets to line/column positions in the
	 * same document and replaces that range with newText through a workspace edit holding one edit
	 * for one file. The document must be an LSDocument, since its file path supplies the URI the
	 * edit targets. The edit is only requested from the client here; nothing waits for its result.
	 */
	@Override
	protected void replaceExpansion(IDocument doc, Expansion exp, String newText) {
		int off = exp.getStartOffset();
		int endOff = exp.getEndOffset();
		Position start = LSUtils.INSTANCE.convertOffsetToPosition(doc, off);
		Position end = LSUtils.INSTANCE.convertOffsetToPosition(doc, endOff);
		
		String fileUri = LSUtils.INSTANCE.convertFilePathToFileURI(((LSDocument)doc).getFilePath());
		Map<String, List<TextEdit>> docChanges = Collections.singletonMap(
						fileUri,
						Collections.singletonList(new TextEdit(new Range(start, end), newText))
					);
		WorkspaceEdit edit = new WorkspaceEdit(docChanges);
		LClient.INSTANCE.run(client -> client.applyEdit(new ApplyWorkspaceEditParams(edit)));
	}

	/**
	 * Returns null for an editor that is not a DVT editor, which makes collapseExpansion return
	 * without doing anything.
	 */
	@Override
	protected IDocument getDocument() {
		ITextEditor editor = getTextEditor();
		if (!(editor instanceof DVTEditor)) {
			return null;
		}
		return ((DVTEditor) editor).getDocument();
	}
}
