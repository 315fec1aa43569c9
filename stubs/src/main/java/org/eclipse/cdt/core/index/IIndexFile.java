package org.eclipse.cdt.core.index;

import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's IIndexFile (org.eclipse.cdt.core, not on Maven Central): a source or
 * header file in the C index.
 */
public interface IIndexFile {

	IIndexFileLocation getLocation() throws CoreException;

	/**
	 * @return the #include directives of the file, in file order
	 */
	IIndexInclude[] getIncludes() throws CoreException;
}
