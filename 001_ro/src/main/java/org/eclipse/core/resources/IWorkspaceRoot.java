package org.eclipse.core.resources;

import java.net.URI;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The root of the workspace resource tree, holding the projects. Root container used to look up
 * files and projects by location or name.
 */
public interface IWorkspaceRoot extends IContainer {

	IFile getFileForLocation(Path fileLocn);

	/**
	 * Project lookup by name, alongside the full project array.
	 */
	public IProject getProject(String project);

	public IProject[] getProjects();

	/**
	 * Returns the existing resource at the given full path, or null.
	 */
	IResource findMember(IPath path);

	/**
	 * Returns the files at the given location: one inside a project, none elsewhere.
	 */
	IFile[] findFilesForLocationURI(URI location);

	/**
	 * Returns the folder (or project) at the given location, or null outside the projects.
	 */
	IContainer getContainerForLocation(IPath location);
}
