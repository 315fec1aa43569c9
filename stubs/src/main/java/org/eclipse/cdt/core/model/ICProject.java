package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for Eclipse CDT's ICProject (org.eclipse.cdt.core, not on Maven Central): the C model of
 * a project.
 */
public interface ICProject extends ICElement {

	IProject getProject();
}
