/*
 * Unchecked exception whose fillInStackTrace override skips capturing the call stack.
 */
package ro.evvono.dvt.model;

public class ElementFromCursorDetectionException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}
}
