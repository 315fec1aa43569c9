/*
 * Signals an unparsable filtering clause with a fixed message; only same-package code can
 * construct it.
 */
package ro.evvono.dvt.logviewer.query.parsing;

public class LogViewerInvalidQuerySyntaxException extends LogViewerInvalidQueryException {

	private static final long serialVersionUID = 1L;

	protected LogViewerInvalidQuerySyntaxException() {
		super("Invalid filtering clause!");
	}
	
}
