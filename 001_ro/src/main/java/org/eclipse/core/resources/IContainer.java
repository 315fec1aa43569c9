package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Default methods here let implementors supply only the two path-based getters.
 */
public interface IContainer extends IResource {

	default IResource[] members() throws CoreException {
		// Callers must handle null; the default never lists children or throws.
		return null;
	}

	/**
	 * Returns a handle to the file with the given path.
	 *
	 * @param path the file's path
	 * @return the (handle of the) file
	 */
	IFile getFile(IPath path);

	/**
	 * Returns a handle to the folder with the given path.
	 *
	 * @param path the folder's path
	 * @return the (handle of the) folder
	 */
	IFolder getFolder(IPath path);
}
