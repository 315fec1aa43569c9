package org.eclipse.cdt.core.dom.ast;

/**
 * Stand-in for Eclipse CDT's IASTNode (org.eclipse.cdt.core, not on Maven Central): a node of a
 * parsed translation unit. The stand-in index is not built from syntax trees, so no node exists.
 */
public interface IASTNode {
}
