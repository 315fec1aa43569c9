package ro.evvono.dvt.ui.actions;

/**
 * Thrown when a trace of connections is cancelled or cannot go on.
 */
public class CanceledTraceException extends Exception {

	/**
	 * Fixed so serialized instances stay readable across builds with the same fields.
	 */
	private static final long serialVersionUID = 1L;

	public CanceledTraceException() {
		super();
	}

	public CanceledTraceException(String message) {
		super(message);
	}
}
