package org.eclipse.cdt.core.browser;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IResource;

/**
 * Stand-in for Eclipse CDT's ITypeReference (org.eclipse.cdt.core, not on Maven Central): where a
 * type or macro of the C index is defined.
 */
public interface ITypeReference {

	/**
	 * @return the C model elements of the definition
	 */
	ICElement[] getCElements();

	/**
	 * @return the workspace file holding the definition, or null when it lies outside the
	 *         workspace
	 */
	IResource getResource();
}
