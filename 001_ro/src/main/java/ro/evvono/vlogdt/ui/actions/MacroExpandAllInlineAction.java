/*
 * Inline expand-all action that leaves the show-document request unchanged, whereas
 * MacroExpandAllAction also places the caret.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Class for the macro expand-all-inline-in-file actions
 */
public class MacroExpandAllInlineAction extends MacroExpandAllInlineActionCommon {

	public MacroExpandAllInlineAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}
	
	/**
	 * No caret position is set on the request.
	 */
	@Override
	protected void onDocumentShown(ShowDocumentParams params, IDocument document) {
		//do nothing
	}

}
