package org.eclipse.core.internal.resources;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class File extends Resource implements IFile {
	public File(String osPath, IProject project) {
		this(Path.fromOSString(osPath), project);
	}

	public File(IPath location, IProject project) {
		super(location, project);
	}

	@Override
	public String getPath() {
		// Returns the OS-specific path string, not a workspace path.
		return osPath;
	}

	@Override
	public int getType() {
		return IResource.FILE;
	}

	/**
	 * Returns <code>true</code> if this file is read-only, and
	 * <code>false</code> otherwise.
	 *
	 * @return <code>true</code> if this file is read-only, and
	 *         <code>false</code> otherwise
	 * @see org.eclipse.core.resources.IFile#isReadOnly()
	 */
	@Override
	public boolean isReadOnly() {
		// Read-only means the JVM cannot write the file; a missing file also counts as read-only.
		return !Files.isWritable(Paths.get(osPath));
	}
}
