package org.eclipse.ui.texteditor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;

/**
 * Gives the document of an editor input.
 */
public interface IDocumentProvider {
	/**
	 * AbstractTextEditor passes the editor input as the element, and its isDirty allows a null
	 * answer.
	 */
	IDocument getDocument(Object element);

	/**
	 * Documents here carry no annotation model; callers get null.
	 */
	default IAnnotationModel getAnnotationModel(Object element) {
		return null;
	}
}
