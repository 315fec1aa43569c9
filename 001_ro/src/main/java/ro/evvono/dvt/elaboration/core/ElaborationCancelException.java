/*
 * Unchecked cancellation exception whose fillInStackTrace override skips capturing any stack
 * trace.
 */
package ro.evvono.dvt.elaboration.core;

public class ElaborationCancelException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}
}
