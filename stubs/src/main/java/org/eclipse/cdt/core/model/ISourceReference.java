package org.eclipse.cdt.core.model;

/**
 * Stand-in for Eclipse CDT's ISourceReference (org.eclipse.cdt.core, not on Maven Central): an
 * element with a place in a source file.
 */
public interface ISourceReference {

	ISourceRange getSourceRange() throws CModelException;
}
