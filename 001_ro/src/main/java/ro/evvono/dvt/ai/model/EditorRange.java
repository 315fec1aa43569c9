package ro.evvono.dvt.ai.model;

import org.eclipse.core.resources.IFile;

/**
 * A range of characters in a file, from a start offset up to an end offset.
 */
public class EditorRange {

	private final IFile file;
	private final int startOffset;
	private final int endOffset;

	/**
	 * The offsets are stored as given, with no check of order or bounds; the file may be null, as
	 * getFilePath allows.
	 */
	public EditorRange(IFile file, int startOffset, int endOffset) {
		this.file = file;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}

	public IFile getFile() {
		return file;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	/**
	 * The file's path, or null when there is no file.
	 */
	public String getFilePath() {
		return file == null ? null : file.getPath();
	}
}
