package ro.evvono.dvt.ui.refactor.universal.changes;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Deletes a file, then up to maxParentsToRemove of its folders that this leaves empty. The content
 * is read when the change is made, so that the deletion can be undone.
 */
public class FileDeletion extends FileChange {

	private final int maxParentsToRemove;
	private final String content;

	public FileDeletion(String filePath, int maxParentsToRemove) throws CoreException, IOException {
		super(filePath);
		this.maxParentsToRemove = maxParentsToRemove;
		// Read now for the undo; if the path is not a regular file the content is null, and the
		// undo would write an empty file.
		this.content = Files.isRegularFile(path()) ? read(path()) : null;
	}

	@Override
	public String getName() {
		return "Delete " + filePath; //$NON-NLS-1$
	}

	@Override
	public RefactoringStatus isValid(IProgressMonitor pm) {
		if (!Files.isRegularFile(path())) {
			return RefactoringStatus.createFatalErrorStatus("File not found: " + filePath); //$NON-NLS-1$
		}
		return new RefactoringStatus();
	}

	@Override
	public Change perform(IProgressMonitor pm) throws CoreException {
		try {
			// Made absolute so the walk up reaches real folders for a relative path too.
			Path file = path().toAbsolutePath();
			Files.delete(file);
			Path parent = file.getParent();
			// Stops at the limit or at the first folder that is not empty. For a/b/c/f.sv with a
			// limit of 2, c goes if it is now empty, then b if that leaves it empty too.
			for (int i = 0; i < maxParentsToRemove && parent != null && isEmptyFolder(parent); i++) {
				Files.delete(parent);
				parent = parent.getParent();
			}
			// The undo writes the file back, recreating the removed folders.
			return new FileAddition(filePath, content);
		} catch (IOException e) {
			throw failure("Can't delete " + filePath, e); //$NON-NLS-1$
		}
	}

	private static boolean isEmptyFolder(Path folder) throws IOException {
		// A missing path or a plain file is never taken for an empty folder.
		if (!Files.isDirectory(folder)) {
			return false;
		}
		try (DirectoryStream<Path> entries = Files.newDirectoryStream(folder)) {
			// Any entry, hidden ones included, makes the folder non-empty.
			return !entries.iterator().hasNext();
		}
	}
}
