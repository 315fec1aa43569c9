package ro.evvono.vhdldt.parser;

/**
 * A summary of an error parsing message embedded in the parsing engine by
 * ANTLR.
 *
 * @see {@link VhdlProblem}
 */
public class VhdlException extends Exception {
	/**
	 * Parse errors raised by the grammar can be frequent; returning null from fillInStackTrace
	 * avoids the cost of capturing stacks.
	 */
	private static final long serialVersionUID = 1L;

	private String fSeverity;

	protected VhdlException(String message) {
		super(message);
	}

	/**
	 * Severity may be null when the single-argument constructor was used.
	 */
	protected VhdlException(String severity, String message) {
		super(message);
		fSeverity = severity;
	}

	protected String getSeverity() {
		return fSeverity;
	}

	/**
	 * Optimization not to fill the stack trace.
	 */
	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}
}
