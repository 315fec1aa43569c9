package org.eclipse.cdt.core.index;

import java.net.URI;

/**
 * Stand-in for Eclipse CDT's IIndexFileLocation (org.eclipse.cdt.core, not on Maven Central): where
 * an indexed file lives.
 */
public interface IIndexFileLocation {

	/**
	 * @return the workspace path ("/project/dir/file.c"), or null for a file outside the workspace
	 */
	String getFullPath();

	/**
	 * @return the file system location
	 */
	URI getURI();
}
