/*
 * Folder is a handle to a directory on disk. create makes the directory along with any missing
 * parent directories. delete removes the whole directory tree from disk and then deletes the
 * markers on this folder and on all resources beneath it.
 */
package org.eclipse.core.internal.resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class Folder extends Container implements IFolder
{

	public Folder(IPath location, IProject project) {
		super(location, project);
	}

	@Override
	public int getType()
	{
		return IResource.FOLDER;
	}

	@Override
	public void create(boolean force, boolean local, IProgressMonitor monitor) throws CoreException
	{
		location.toFile().mkdirs();
	}

	/**
	 * Deletes the folder with everything in it, and their markers; a missing folder is no error.
	 */
	@Override
	public void delete(boolean force, IProgressMonitor monitor) throws CoreException
	{
		java.nio.file.Path path = Paths.get(osPath);
		if (Files.exists(path))
		{
			try (Stream<java.nio.file.Path> walk = Files.walk(path))
			{
				// Reverse order puts each child before its parent, so a/b/c.txt comes before a/b,
				// which comes before a. That way each directory is already empty when Files.delete
				// reaches it.
				for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) walk.sorted(Comparator.reverseOrder())::iterator)
					Files.delete(p);
			}
			catch (IOException e)
			{
				throw new CoreException(new Status(IStatus.ERROR, ResourcesPlugin.PI_RESOURCES, "Cannot delete " + osPath, e));
			}
		}
		// Markers are dropped even when the folder was not on disk.
		deleteMarkers(null, true, DEPTH_INFINITE);
	}

}
