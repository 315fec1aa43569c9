package ro.evvono.dvt.model;

/**
 * Thrown when a build is canceled (by the user, a monitor or a newer build request).
 */
public class BuildCancelException extends RuntimeException {
	/**
	 * Unchecked, so it can pass through code that does not declare it.
	 */
	private static final long serialVersionUID = 1L;

	public BuildCancelException() {
		super();
	}

	/**
	 * The message is kept as the exception's message, readable through getMessage().
	 */
	public BuildCancelException(String msg) {
		super(msg);
	}
}
