package org.eclipse.cdt.core.index;

import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's IIndexName (org.eclipse.cdt.core, not on Maven Central): a place in a
 * file where a binding is declared or defined.
 */
public interface IIndexName {

	IIndexFile getFile() throws CoreException;

	/**
	 * @return the character offset of the name; when {@link #getNodeLength()} is -1 it is a line
	 *         number instead
	 */
	int getNodeOffset();

	int getNodeLength();
}
