package ro.evvono.dvt.model.problems;

public interface ISourceProblem {

	/** Keys for the source attributes of a problem */
	public static final String sourceLineKey = "PROBLEM_SOURCE_LINE";
	/**
	 * Attribute values that hold several entries are joined with listSeparator.
	 */
	public static final String sourceFilePathKey = "PROBLEM_SOURCE_FILE_PATH";
	public static final String listSeparator = ";";

	/** Flags for problems */
	public static final int FIRST_FLAG = 1;
	public static final int SECOND_FLAG = 2;

	/**
	 * May differ from the kind's own severity once a waiver has been applied.
	 */
	public Severity getSeverityAfterWaive();

	/**
	 * Set the current severity after waiver is applied
	 */
	public void setSeverityAfterWaive(Severity wSeverity);
	
	/**
	 * Both offsets default to 0, so an implementation with no range reports an empty span at the
	 * start.
	 */
	public default int getOffsetStart() {
		return 0;
	}

	public default int getOffsetEnd() {
		return 0;
	}

}
