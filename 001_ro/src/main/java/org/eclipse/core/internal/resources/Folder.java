package org.eclipse.core.internal.resources;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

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
		// Also creates missing parent directories; an existing directory is left as is, and force,
		// local and monitor are not used.
		location.toFile().mkdirs();
	}

}
