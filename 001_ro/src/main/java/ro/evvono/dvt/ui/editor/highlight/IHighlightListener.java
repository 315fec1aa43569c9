package ro.evvono.dvt.ui.editor.highlight;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfFileDef;

/**
 * Told by DVTHlUtils when the semantic highlight positions of a document change and when the
 * highlighting is reset.
 */
public interface IHighlightListener {

	/**
	 * fileDef is the file definition whose highlighting in the document changed.
	 */
	void highlightChanged(IDocument document, IRfFileDef fileDef);

	void highlightReset();
}
