package ro.evvono.dvt.model;

/**
 * Exception thrown when a full build times out.
 */
public class FullBuildTimeoutException extends RuntimeException {
	/**
	 * Unchecked, so it can pass through code that does not declare it.
	 */
	private static final long serialVersionUID = 1L;

	public FullBuildTimeoutException() {
		super();
	}

	public FullBuildTimeoutException(String msg) {
		super(msg);
	}
}
