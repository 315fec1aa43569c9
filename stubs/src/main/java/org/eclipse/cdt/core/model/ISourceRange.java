package org.eclipse.cdt.core.model;

/**
 * Stand-in for Eclipse CDT's ISourceRange (org.eclipse.cdt.core, not on Maven Central).
 */
public interface ISourceRange {

	int getStartPos();

	int getLength();

	/**
	 * @return the 1-based line the element starts on
	 */
	int getStartLine();
}
