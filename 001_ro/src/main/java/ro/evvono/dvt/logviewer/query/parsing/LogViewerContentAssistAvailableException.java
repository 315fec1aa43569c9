package ro.evvono.dvt.logviewer.query.parsing;

/**
 * Exception that is thrown internally to notify availability of auto-complete proposals.
 */
public class LogViewerContentAssistAvailableException extends RuntimeException {
    /**
     * Thrown only to break out of parsing; the fixed version id is enough because the exception is
     * never persisted.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new exception.
     */
    protected LogViewerContentAssistAvailableException() {
    }
}
