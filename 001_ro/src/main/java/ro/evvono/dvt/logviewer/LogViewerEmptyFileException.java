/*
 * Initialization failure for an empty log file, constructible only within this package or
 * subclasses.
 */
package ro.evvono.dvt.logviewer;

public class LogViewerEmptyFileException extends LogViewerInitializationException {

	private static final long serialVersionUID = 1L;

	protected LogViewerEmptyFileException() {
		super("File is empty!");
	}

}
