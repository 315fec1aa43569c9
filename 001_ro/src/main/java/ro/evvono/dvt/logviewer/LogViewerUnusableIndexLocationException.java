/*
 * Initialization exception subtype whose only content is a fixed message saying no writable
 * indexing location could be used.
 */
package ro.evvono.dvt.logviewer;

public class LogViewerUnusableIndexLocationException extends LogViewerInitializationException {

	private static final long serialVersionUID = 1L;

	public LogViewerUnusableIndexLocationException() {
		super("No writable indexing location can be used!");
	}
}
