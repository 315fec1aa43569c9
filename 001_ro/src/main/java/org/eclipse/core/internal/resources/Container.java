/*
 * Container builds handles for children by appending a relative path to its own location. Each
 * child gets the container's project, so a folder's children belong to the same project.
 */
package org.eclipse.core.internal.resources;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public abstract class Container extends Resource implements IContainer
{

	protected Container(IPath location, IProject project)
	{
		super(location, project);
	}

	@Override
	public IFile getFile(IPath path) {
		// File takes its location as an OS path string, while Folder below keeps the appended
		// IPath.
		return new File(location.append(path).toOSString(), getProject());
	}

	public IFile getFile(String path) {
		return new File(location.append(path).toOSString(), getProject());
	}

	@Override
	public IFolder getFolder(IPath path) {
		return new Folder(location.append(path), getProject());
	}

	public IFolder getFolder(String path) {
		return new Folder(location.append(path), getProject());
	}


}
