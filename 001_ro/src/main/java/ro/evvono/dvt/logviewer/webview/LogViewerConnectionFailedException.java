package ro.evvono.dvt.logviewer.webview;

/**
 * LogViewer components initialization failure exception class
 */
public class LogViewerConnectionFailedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Wraps the last failure seen after every initialization attempt has failed.
	 */
	public LogViewerConnectionFailedException(Throwable cause) {
		super(cause);
	}
}
