package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;

/**
 * Stand-in for Eclipse CDT's ICElement (org.eclipse.cdt.core, not on Maven Central): an element of
 * the C model (project, macro, ...).
 */
public interface ICElement {

	String getElementName();

	/**
	 * @return the resource holding the element, or null
	 */
	IResource getResource();

	ICProject getCProject();
}
