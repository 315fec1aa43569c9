/*
 * Abstract checked base for failures while constructing a log file, carrying a message.
 */
package ro.evvono.dvt.logviewer;

public abstract class LogViewerInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	protected LogViewerInitializationException(String message) {
		super(message);
	}
}
