package org.eclipse.cdt.core.model;

/**
 * Stand-in for Eclipse CDT's ICModel (org.eclipse.cdt.core, not on Maven Central): the root of the
 * C model.
 */
public interface ICModel {

	/**
	 * @return the C project of the workspace project with this name, or null when there is none
	 */
	ICProject getCProject(String name);
}
