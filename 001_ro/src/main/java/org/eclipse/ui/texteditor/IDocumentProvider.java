package org.eclipse.ui.texteditor;

import org.eclipse.jface.text.IDocument;

/**
 * Gives the document of an editor input.
 */
public interface IDocumentProvider {
	IDocument getDocument(Object element);
}
