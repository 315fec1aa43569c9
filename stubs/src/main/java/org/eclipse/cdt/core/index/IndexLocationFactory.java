package org.eclipse.cdt.core.index;

import java.io.File;
import java.net.URI;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Stand-in for Eclipse CDT's IndexLocationFactory (org.eclipse.cdt.core, not on Maven Central):
 * makes and reads the locations of indexed files.
 */
public class IndexLocationFactory {

	/**
	 * @return the workspace path of the location, or its file system path when it lies outside the
	 *         workspace; null when it has neither
	 */
	public static IPath getPath(IIndexFileLocation location) {
		if (location == null) {
			return null;
		}
		if (location.getFullPath() != null) {
			return new Path(location.getFullPath());
		}
		URI uri = location.getURI();
		if (uri == null || !"file".equals(uri.getScheme())) {
			return null;
		}
		return Path.fromOSString(new File(uri).getAbsolutePath());
	}

	/**
	 * @return the location of a workspace file
	 */
	public static IIndexFileLocation getWorkspaceIFL(IFile file) {
		IPath location = file.getLocation();
		URI uri = location != null ? location.toFile().toURI() : file.getLocationURI();
		return new IndexFileLocation(uri, file.getFullPath().toString());
	}

	/**
	 * @return the location of a file given by its absolute path, outside the workspace
	 */
	public static IIndexFileLocation getExternalIFL(String absolutePath) {
		return new IndexFileLocation(new File(absolutePath).toURI(), null);
	}

	/**
	 * @return the location of a file given by its absolute path, with its workspace path when the
	 *         file lies in the project
	 */
	public static IIndexFileLocation getIFLExpensive(ICProject cproject, String absolutePath) {
		// Only this project's own folder is checked here, unlike CDT, which looks the file up
		// across the whole workspace and prefers this project.
		File file = new File(absolutePath);
		IPath projectLocation = cproject == null ? null : cproject.getProject().getLocation();
		if (projectLocation != null) {
			java.nio.file.Path root = projectLocation.toFile().toPath().toAbsolutePath().normalize();
			java.nio.file.Path path = file.toPath().toAbsolutePath().normalize();
			if (path.startsWith(root) && !path.equals(root)) {
				String relative = root.relativize(path).toString().replace(File.separatorChar, '/');
				return new IndexFileLocation(file.toURI(), "/" + cproject.getProject().getName() + "/" + relative);
			}
		}
		return getExternalIFL(absolutePath);
	}

	/**
	 * A location compares equal to another with the same URI and workspace path.
	 */
	static final class IndexFileLocation implements IIndexFileLocation {
		private final URI fURI;
		private final String fFullPath;

		IndexFileLocation(URI uri, String fullPath) {
			fURI = uri;
			fFullPath = fullPath;
		}

		@Override
		public String getFullPath() {
			return fFullPath;
		}

		@Override
		public URI getURI() {
			return fURI;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof IIndexFileLocation)) {
				return false;
			}
			IIndexFileLocation other = (IIndexFileLocation) obj;
			return java.util.Objects.equals(fURI, other.getURI()) && java.util.Objects.equals(fFullPath, other.getFullPath());
		}

		@Override
		public int hashCode() {
			return java.util.Objects.hash(fURI, fFullPath);
		}

		@Override
		public String toString() {
			return fFullPath != null ? fFullPath : String.valueOf(fURI);
		}
	}
}
