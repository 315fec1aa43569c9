package org.eclipse.cdt.core.index;

import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's IIndexInclude (org.eclipse.cdt.core, not on Maven Central): an
 * #include directive of an indexed file.
 */
public interface IIndexInclude {

	/**
	 * @return the name as written between the quotes or angle brackets, e.g. "sys/types.h"
	 */
	String getFullName() throws CoreException;

	/**
	 * @return the character offset of the name in the including file
	 */
	int getNameOffset() throws CoreException;

	int getNameLength() throws CoreException;
}
