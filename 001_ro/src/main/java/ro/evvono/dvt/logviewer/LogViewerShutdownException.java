/*
 * Checked exception with no message or cause, so callers must declare or catch it.
 */
package ro.evvono.dvt.logviewer;

public class LogViewerShutdownException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public LogViewerShutdownException() {}
}
