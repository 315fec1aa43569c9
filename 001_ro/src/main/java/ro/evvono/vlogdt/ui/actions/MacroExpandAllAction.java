/*
 * Expand-all action that places the caret at a stored offset in a show-document request.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Class for the macro expand-all-in-file actions
 */
public class MacroExpandAllAction extends MacroExpandAllActionCommon {

	public MacroExpandAllAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	protected void onDocumentShown(final ShowDocumentParams params, final IDocument document) {
		try {
			final int index = this.targetOffset.get();
			final int line = document.getLineOfOffset(index);
			final int column = index - document.getLineOffset(line);
			final Position position = new Position(line, column);
			params.setSelection(new Range(position, position));
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
