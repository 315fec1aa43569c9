package ro.evvono.dvt.ai.model.exceptions;

/**
 * Access to a file protected from the AI.
 */
public class AIProtectException extends AIException {

	private static final long serialVersionUID = 1L;

	public AIProtectException(AIExceptionData data) {
		super(data);
	}

	/**
	 * The protect data this exception was raised with.
	 */
	public AIProtectExceptionData getData() {
		// Throws ClassCastException if this exception was built with data that is not
		// AIProtectExceptionData.
		return (AIProtectExceptionData) getResponseError().getData();
	}
}
