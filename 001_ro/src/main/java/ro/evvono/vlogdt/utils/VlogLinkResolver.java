/*
 * Supplies the link resolver with a DVT editor's document, and null for any other text editor.
 */
package ro.evvono.vlogdt.utils;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ui.editor.DVTEditor;

public class VlogLinkResolver extends VlogLinkResolverCommon {

	@Override
	protected IDocument getDocument(ITextEditor editor) {
		return (editor instanceof DVTEditor) ? ((DVTEditor) editor).getDocument() : null;
	}
}
