package ro.evvono.dvt.ui.refactor.universal.changes;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;

/**
 * A change of one file given by its path on disk (it may lie outside the workspace); performing it
 * returns the change that undoes it.
 */
public abstract class FileChange extends Change {

	protected final String filePath;

	protected FileChange(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * A relative path is resolved against the working directory of the process.
	 */
	protected Path path() {
		return Paths.get(filePath);
	}

	/**
	 * No validation data is kept; isValid looks at the disk each time.
	 */
	@Override
	public void initializeValidationData(IProgressMonitor pm) {
	}

	@Override
	public Object getModifiedElement() {
		return filePath;
	}

	protected static String read(Path path) throws IOException {
		// Always UTF-8, whatever the file's encoding; bytes that are not valid UTF-8 decode to
		// replacement characters.
		return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
	}

	protected static void write(Path path, String content) throws IOException {
		// Made absolute so that a bare file name still has a parent folder to create.
		Path parent = path.toAbsolutePath().getParent();
		if (parent != null) {
			Files.createDirectories(parent);
		}
		// null content writes an empty file; an existing file is truncated and overwritten.
		Files.write(path, (content == null ? "" : content).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
	}

	protected static CoreException failure(String message, Throwable cause) {
		return new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt", message, cause)); //$NON-NLS-1$
	}
}
