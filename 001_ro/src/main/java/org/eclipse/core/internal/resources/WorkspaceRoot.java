package org.eclipse.core.internal.resources;

import java.net.URI;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The workspace root: its one project is the program's batch project. A full path starts with
 * the project folder's name (see Resource.getFullPath); an absolute location inside the project
 * is taken as is.
 */
public class WorkspaceRoot extends Container implements IWorkspaceRoot
{
	public static final WorkspaceRoot INSTANCE = new WorkspaceRoot();

	private WorkspaceRoot()
	{
		super(Path.EMPTY, null);
	}

	@Override
	public int getType()
	{
		return IResource.ROOT;
	}

	@Override
	public boolean exists()
	{
		return true;
	}

	@Override
	public IContainer getParent()
	{
		return null;
	}

	@Override
	public IProject[] getProjects()
	{
		return new IProject[] { RfMixedLangManager.BATCH_PROJECT };
	}

	/**
	 * Returns the project of that name, or null.
	 */
	@Override
	public IProject getProject(String name)
	{
		for (IProject project : getProjects())
		{
			if (project.getName().equals(name))
				return project;
		}
		return null;
	}

	/**
	 * Returns null for a location outside the projects.
	 */
	@Override
	public IFile getFileForLocation(Path fileLocn)
	{
		IProject project = projectAt(fileLocn);
		return project == null ? null : new File(fileLocn, project);
	}

	@Override
	public IFile[] findFilesForLocationURI(URI location)
	{
		IFile file = getFileForLocation((Path) Path.fromOSString(new java.io.File(location).getPath()));
		return file == null ? new IFile[0] : new IFile[] { file };
	}

	@Override
	public IContainer getContainerForLocation(IPath location)
	{
		IProject project = projectAt(location);
		if (project == null)
			return null;
		return location.equals(project.getLocation()) ? project : new Folder(location, project);
	}

	@Override
	public IFile getFile(IPath path)
	{
		IPath location = locate(path);
		return location == null ? null : new File(location, projectAt(location));
	}

	@Override
	public IResource findMember(IPath path)
	{
		IPath location = locate(path);
		if (location == null || !location.toFile().exists())
			return null;
		IProject project = projectAt(location);
		if (location.equals(project.getLocation()))
			return project;
		return location.toFile().isDirectory() ? new Folder(location, project) : new File(location, project);
	}

	/**
	 * The location of a full path or of an absolute location inside a project, or null.
	 */
	private IPath locate(IPath path)
	{
		for (IProject project : getProjects())
		{
			IPath projectLocation = project.getLocation();
			IPath location = path.isAbsolute() && projectLocation.isPrefixOf(path) ? path
					: projectLocation.removeLastSegments(1).append(path);
			if (projectLocation.isPrefixOf(location))
				return location;
		}
		return null;
	}

	private IProject projectAt(IPath location)
	{
		for (IProject project : getProjects())
		{
			if (project.getLocation().isPrefixOf(location))
				return project;
		}
		return null;
	}
}
