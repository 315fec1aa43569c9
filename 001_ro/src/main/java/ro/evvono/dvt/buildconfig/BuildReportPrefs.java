package ro.evvono.dvt.buildconfig;

/**
 * Where the build report goes: to the build console, to a log file in a directory, and whether
 * messages are written as they come (immediate) or kept until the build starts reporting.
 */
public class BuildReportPrefs {

	public Boolean consoleEnabled;
	/**
	 * Both flags are Boolean objects, so null is also a possible value.
	 */
	public Boolean logFileEnabled;
	public String logDirectory;
	/**
	 * False until set, so messages are held rather than written at once.
	 */
	private boolean immediate;

	public BuildReportPrefs(Boolean consoleEnabled, Boolean logFileEnabled, String logDirectory) {
		this.consoleEnabled = consoleEnabled;
		this.logFileEnabled = logFileEnabled;
		this.logDirectory = logDirectory;
	}

	public boolean isImmediate() {
		return immediate;
	}

	public void setImmediate(boolean immediate) {
		this.immediate = immediate;
	}
}
