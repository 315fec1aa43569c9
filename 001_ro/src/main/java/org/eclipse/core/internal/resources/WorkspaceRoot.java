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
 * The workspace root: its one project is the program's batch project, and its location is the
 * folder holding the project, so a full path starts with the project folder's name (see
 * Resource.getFullPath). An absolute path that is a location inside the project, or an existing
 * file, is taken as a location.
 */
public class WorkspaceRoot extends Container implements IWorkspaceRoot
{
	public static final WorkspaceRoot INSTANCE = new WorkspaceRoot();

	private WorkspaceRoot()
	{
		// The root has an empty path and no parent.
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
	public IPath getLocation()
	{
		// For a project at /home/u/work/proj the root is /home/u/work.
		return getProjects()[0].getLocation().removeLastSegments(1);
	}

	@Override
	public IProject[] getProjects()
	{
		// A new array each call, always holding the batch project alone.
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
			// A null name matches no project, so null is returned.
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
		// java.io.File accepts only a file URI, which is turned into an OS path first.
		IFile file = getFileForLocation((Path) Path.fromOSString(new java.io.File(location).getPath()));
		return file == null ? new IFile[0] : new IFile[] { file };
	}

	@Override
	public IContainer getContainerForLocation(IPath location)
	{
		IProject project = projectAt(location);
		if (project == null)
			return null;
		// The project's own location gives the project; anything below it gives a folder, whether
		// or not it exists on disk.
		return location.equals(project.getLocation()) ? project : new Folder(location, project);
	}

	/**
	 * A file outside the projects has no project.
	 */
	@Override
	public IFile getFile(IPath path)
	{
		IPath location = locate(path);
		return new File(location, projectAt(location));
	}

	/**
	 * Returns null for a missing resource and for one outside the projects.
	 */
	@Override
	public IResource findMember(IPath path)
	{
		IPath location = locate(path);
		IProject project = projectAt(location);
		if (project == null || !location.toFile().exists())
			return null;
		if (location.equals(project.getLocation()))
			return project;
		return location.toFile().isDirectory() ? new Folder(location, project) : new File(location, project);
	}

	/**
	 * The location of a full path, or the path itself when it is already a location.
	 */
	private IPath locate(IPath path)
	{
		// An absolute path counts as a location only if it lies in a project or exists on disk;
		// otherwise it is a full path, and /proj/src/a.v becomes /home/u/work/proj/src/a.v.
		if (path.isAbsolute() && (projectAt(path) != null || path.toFile().exists()))
			return path;
		return getLocation().append(path);
	}

	private IProject projectAt(IPath location)
	{
		for (IProject project : getProjects())
		{
			// isPrefixOf compares whole segments, so /work/proj2 is not inside /work/proj.
			if (project.getLocation().isPrefixOf(location))
				return project;
		}
		return null;
	}
}
