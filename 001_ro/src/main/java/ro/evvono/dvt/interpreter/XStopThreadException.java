/*
 * Unchecked exception that records no stack trace when created.
 */
package ro.evvono.dvt.interpreter;

public class XStopThreadException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Skipping stack capture makes each throw cheaper.
	 */
	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}
}
