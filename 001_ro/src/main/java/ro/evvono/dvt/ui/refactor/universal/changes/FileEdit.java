package ro.evvono.dvt.ui.refactor.universal.changes;

import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Replaces the whole content of a file, which must still hold the content the edit was made from.
 */
public class FileEdit extends FileChange {

	private final String oldContent;
	private final String newContent;

	public FileEdit(String filePath, String oldContent, String newContent) {
		super(filePath);
		this.oldContent = oldContent;
		this.newContent = newContent;
	}

	@Override
	public String getName() {
		return "Edit " + filePath; //$NON-NLS-1$
	}

	@Override
	public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException {
		if (!Files.isRegularFile(path())) {
			return RefactoringStatus.createFatalErrorStatus("File not found: " + filePath); //$NON-NLS-1$
		}
		try {
			// null oldContent skips the comparison; otherwise the file must match it exactly once
			// read as UTF-8.
			if (oldContent != null && !oldContent.equals(read(path()))) {
				return RefactoringStatus.createFatalErrorStatus("File changed since the edit was made: " + filePath); //$NON-NLS-1$
			}
		} catch (IOException e) {
			throw failure("Can't read " + filePath, e); //$NON-NLS-1$
		}
		return new RefactoringStatus();
	}

	@Override
	public Change perform(IProgressMonitor pm) throws CoreException {
		try {
			// The content found just before writing becomes the undo's new content, and newContent
			// its expected old content, so the undo is refused if the file changes in between.
			String current = read(path());
			write(path(), newContent);
			return new FileEdit(filePath, newContent, current);
		} catch (IOException e) {
			throw failure("Can't write " + filePath, e); //$NON-NLS-1$
		}
	}
}
