package org.eclipse.cdt.core.dom;

import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's IPDOMNode (org.eclipse.cdt.core, not on Maven Central): a node of the
 * C index (linkage, namespace, type, function, ...) whose children a visitor can walk.
 */
public interface IPDOMNode {

	/**
	 * Visits the children of this node; a child is descended into when the visitor returns true
	 * for it, and left afterwards.
	 */
	void accept(IPDOMVisitor visitor) throws CoreException;
}
