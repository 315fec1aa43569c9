package org.eclipse.core.internal.resources;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class File extends Resource implements IFile
{

	public File(String osPath, IProject project) {
		this(Path.fromOSString(osPath), project);
	}

	public File(IPath location, IProject project) {
		super(location, project);
	}

	@Override
	public String getPath()
	{
	    return osPath;
	}

	@Override
	public int getType()
	{
	    return IResource.FILE;
	}

	@Override
	public boolean isReadOnly()
	{
		// Files.isWritable is false for a missing or inaccessible file, so those are reported
		// read-only too.
		return !java.nio.file.Files.isWritable(java.nio.file.Paths.get(osPath));
	}

}
