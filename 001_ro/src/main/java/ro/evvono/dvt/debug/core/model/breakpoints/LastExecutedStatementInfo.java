package ro.evvono.dvt.debug.core.model.breakpoints;

/**
 * Where the last executed statement stands: its file path and line, both as text, as they are
 * read from and written to the elaboration status file.
 */
public class LastExecutedStatementInfo {

	private final String path;
	private final String line;

	/**
	 * Path and line stay as text, so a line value that is not a number is kept unchanged.
	 */
	public LastExecutedStatementInfo(String path, String line) {
		this.path = path;
		this.line = line;
	}

	public String getPath() {
		return path;
	}

	public String getLine() {
		return line;
	}
}
