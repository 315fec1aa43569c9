package org.eclipse.core.resources;

import org.eclipse.core.runtime.Path;

/**
 * Root container used to look up files and projects by location or name.
 */
public interface IWorkspaceRoot extends IContainer {

	IFile getFileForLocation(Path fileLocn);

	public IProject getProject(String project);

	public IProject[] getProjects();
}
