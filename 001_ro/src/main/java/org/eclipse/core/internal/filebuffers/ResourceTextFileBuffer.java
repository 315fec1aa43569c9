/*
 * Wraps one document as a text file buffer with no file location; commit writes nothing and
 * dispose releases the document.
 */
package org.eclipse.core.internal.filebuffers;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;

public class ResourceTextFileBuffer implements ITextFileBuffer {
	private IDocument document;


	public ResourceTextFileBuffer(IDocument document) {
		this.document = document;
	}

	@Override
	public IDocument getDocument() {
		return document;
	}

	@Override
	public void commit(IProgressMonitor monitor, boolean overwrite) throws CoreException {
	}

	@Override
	public void dispose() {
		try {
			// Dropping the default position category discards its positions; if the category is
			// absent the exception is ignored.
			document.removePositionCategory(IDocument.DEFAULT_CATEGORY);
		} catch (BadPositionCategoryException x) {
		}
		// After dispose the buffer holds no document, so getDocument returns null.
		document = null;
	}

	@Override
	public IPath getLocation() {
		return null;
	}
}
