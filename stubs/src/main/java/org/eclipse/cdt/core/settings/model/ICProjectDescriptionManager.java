package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for Eclipse CDT's ICProjectDescriptionManager (org.eclipse.cdt.core, not on Maven
 * Central): keeps the CDT descriptions of the projects.
 */
public interface ICProjectDescriptionManager {

	/** Flag of {@link #getProjectDescription(IProject, int)}: return a copy that can be changed. */
	int GET_WRITABLE = 1 << 2;

	/**
	 * @return the stored description (a writable copy with {@link #GET_WRITABLE}), or null when the
	 *         project has none
	 */
	ICProjectDescription getProjectDescription(IProject project, int flags);

	ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) throws CoreException;

	void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException;

	void setProjectDescription(IProject project, ICProjectDescription description, boolean force,
			IProgressMonitor monitor) throws CoreException;
}
