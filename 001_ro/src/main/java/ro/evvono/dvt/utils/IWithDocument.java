package ro.evvono.dvt.utils;

import org.eclipse.jface.text.IDocument;

/**
 * Visitor for {@link IDocument documents}
 */
public interface IWithDocument<T> {
	/**
	 * The document is handed to the implementation for this call; the result type T is chosen by
	 * the implementation.
	 */
	public T doStuffWithDocument(IDocument document);
}
