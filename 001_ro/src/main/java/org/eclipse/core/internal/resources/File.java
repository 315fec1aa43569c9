package org.eclipse.core.internal.resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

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
		// Read-only means the JVM cannot write the file; a missing file (or an inaccessible one)
		// also counts as read-only.
		return !Files.isWritable(Paths.get(osPath));
	}

	/**
	 * Writes the file, creating missing parent folders; a null source makes an empty file. An
	 * existing file is overwritten, and force and monitor are not used.
	 */
	@Override
	public void create(InputStream source, boolean force, IProgressMonitor monitor) throws CoreException {
		write(source);
	}

	@Override
	public void create(InputStream source, int updateFlags, IProgressMonitor monitor) throws CoreException {
		write(source);
	}

	@Override
	public void setContents(InputStream source, boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException {
		write(source);
	}

	@Override
	public InputStream getContents() throws CoreException {
		try {
			return Files.newInputStream(Paths.get(osPath));
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, ResourcesPlugin.PI_RESOURCES, "Cannot read " + osPath, e));
		}
	}

	/**
	 * Deletes the file and its markers; a missing file is no error.
	 */
	@Override
	public void delete(boolean force, IProgressMonitor monitor) throws CoreException {
		try {
			Files.deleteIfExists(Paths.get(osPath));
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, ResourcesPlugin.PI_RESOURCES, "Cannot delete " + osPath, e));
		}
		deleteMarkers(null, true, DEPTH_ZERO);
	}

	private void write(InputStream source) throws CoreException {
		try (InputStream in = source != null ? source : new ByteArrayInputStream(new byte[0])) {
			java.nio.file.Path path = Paths.get(osPath);
			if (path.getParent() != null)
				Files.createDirectories(path.getParent());
			Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, ResourcesPlugin.PI_RESOURCES, "Cannot write " + osPath, e));
		}
	}
}
