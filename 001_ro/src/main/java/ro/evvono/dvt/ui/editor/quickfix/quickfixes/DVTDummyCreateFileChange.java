/*
 * A text file change that also keeps a separate Path, set at construction and returned by
 * getFilePath, so code holding the change can read the path of the file to create.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * {@link DVTTextFileChange} that carries the path of a file to create
 */
public class DVTDummyCreateFileChange extends DVTTextFileChange {

	private String name;
	private Path filePath;

	public DVTDummyCreateFileChange(String name, IFile file, Path filePath) {
		super(name, file);
		this.filePath = filePath;
	}

	@Override
	public String getName() {
		return name;
	}

	public Path getFilePath() {
		return filePath;
	}
}
