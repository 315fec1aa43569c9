package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for Eclipse CDT's ICSourceEntry (org.eclipse.cdt.core, not on Maven Central): a source
 * folder of a configuration, with the paths under it left out of the build and the index.
 */
public interface ICSourceEntry {

	/**
	 * @return the folder, relative to the project ("" for the project itself)
	 */
	String getName();

	/**
	 * @return the excluded paths, relative to the folder
	 */
	IPath[] getExclusionPatterns();

	int getFlags();
}
