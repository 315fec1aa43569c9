package org.eclipse.core.filebuffers;

import org.eclipse.jface.text.IDocument;

/**
 * A file buffer holding the document of a text file.
 */
public interface ITextFileBuffer extends IFileBuffer {
	/**
	 * Callers must check for null once the buffer has been disposed.
	 */
	IDocument getDocument();

	/**
	 * Releases the document; afterwards getDocument returns null.
	 */
	void dispose();
}
