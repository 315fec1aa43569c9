package ro.evvono.dvt.ui.refactor.replace.params;

import java.util.List;

/**
 * The replacements in one file, given by its path (absolute, or relative to the project).
 */
public class SingleFileChangesRaw {

	/**
	 * An absolute path is looked up by location in the workspace, a relative one in the project.
	 */
	private final String filePath;
	private final List<ReplaceChangeRaw> fileChanges;

	public SingleFileChangesRaw(String filePath, List<ReplaceChangeRaw> fileChanges) {
		this.filePath = filePath;
		// The list is kept as given, so additions made through getFileChanges take effect.
		this.fileChanges = fileChanges;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * @return the replacements, as given (callers add to it)
	 */
	public List<ReplaceChangeRaw> getFileChanges() {
		return fileChanges;
	}
}
