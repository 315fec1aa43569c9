package ro.evvono.dvt.model.reflection;

/**
 * An exception to interrupt the searching process in a list of elements.
 *
 */
public class MaxSizeReachedException extends Exception {
	/**
	 * Used only to stop a search, so it carries no stack trace.
	 */
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("sync-override")
	@Override
	public synchronized Throwable fillInStackTrace() {
		// Skipping the stack trace makes it cheap to throw often.
		return null;
	}
}
