package ro.evvono.dvt.ai.model;

import org.eclipse.core.resources.IFile;

/**
 * A caret position: a file and a character offset in it.
 */
public class EditorPosition {

	private final IFile file;
	private final int offset;

	/**
	 * The offset counts characters from the start of the file and is not checked against the
	 * file's length.
	 */
	public EditorPosition(IFile file, int offset) {
		this.file = file;
		this.offset = offset;
	}

	public IFile getFile() {
		return file;
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * The file's path, or null when there is no file.
	 */
	public String getFilePath() {
		return file == null ? null : file.getPath();
	}
}
