package ro.evvono.dvt.ui.refactor.universal.changes;

import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Creates a file with the given content (and its missing folders); a file already there stops it.
 */
public class FileAddition extends FileChange {

	private final String content;

	public FileAddition(String filePath, String content) {
		super(filePath);
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String getName() {
		return "Add " + filePath; //$NON-NLS-1$
	}

	@Override
	public RefactoringStatus isValid(IProgressMonitor pm) {
		// An existing file stops the change, so nothing is overwritten.
		if (Files.exists(path())) {
			return RefactoringStatus.createFatalErrorStatus("File already exists: " + filePath); //$NON-NLS-1$
		}
		return new RefactoringStatus();
	}

	@Override
	public Change perform(IProgressMonitor pm) throws CoreException {
		try {
			write(path(), content);
			// The undo deletes the file but no folder (maxParentsToRemove 0), so folders made by
			// write stay. It is built after the write, so it reads back the new content.
			return new FileDeletion(filePath, 0);
		} catch (IOException e) {
			throw failure("Can't create " + filePath, e); //$NON-NLS-1$
		}
	}
}
