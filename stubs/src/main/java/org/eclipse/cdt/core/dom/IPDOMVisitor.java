package org.eclipse.cdt.core.dom;

import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's IPDOMVisitor (org.eclipse.cdt.core, not on Maven Central).
 */
public interface IPDOMVisitor {

	/**
	 * @return true to visit the children of the node too
	 */
	boolean visit(IPDOMNode node) throws CoreException;

	void leave(IPDOMNode node) throws CoreException;
}
