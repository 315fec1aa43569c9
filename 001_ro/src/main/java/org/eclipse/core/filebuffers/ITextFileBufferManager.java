/*
 * Declares a manager that hands out text file buffers found by location or by document, connects
 * and disconnects them, and notifies registered listeners.
 */
package org.eclipse.core.filebuffers;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;

public interface ITextFileBufferManager {
	/**
	 * A location kind goes with the path on lookup, connect and disconnect.
	 */
	ITextFileBuffer getTextFileBuffer(IPath location, LocationKind locationKind);

	void connect(IPath location, LocationKind locationKind, IProgressMonitor monitor);

	void connect(IPath location, LocationKind locationKind, IProgressMonitor monitor, String content);

	void connect(IDocument document, LanguageKind languageKind);

	void disconnect(IPath location, LocationKind locationKind, IProgressMonitor monitor) throws CoreException;

	ITextFileBuffer getTextFileBuffer(IDocument document);

	/**
	 * The listener is told of each buffer created by connect and disposed by disconnect.
	 */
	void addFileBufferListener(IFileBufferListener listener);

	void removeFileBufferListener(IFileBufferListener listener);
}
