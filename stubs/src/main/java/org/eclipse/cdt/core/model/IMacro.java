package org.eclipse.cdt.core.model;

/**
 * Stand-in for Eclipse CDT's model IMacro (org.eclipse.cdt.core, not on Maven Central): the C model
 * element of a #define.
 */
public interface IMacro extends ICElement, ISourceReference {

	String getTokenSequence();
}
