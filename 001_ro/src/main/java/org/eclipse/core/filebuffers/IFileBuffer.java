package org.eclipse.core.filebuffers;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IFileBuffer {
	/**
	 * Writes the buffer's content out; an implementation may do nothing at all.
	 */
	void commit(IProgressMonitor monitor, boolean overwrite) throws CoreException;

	/**
	 * Returns the location of the file, or null when the buffer has none.
	 */
	IPath getLocation();
}
