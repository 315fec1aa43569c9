package ro.evvono.dvt.ai.model.exceptions;

/**
 * The request was cancelled.
 */
public class AIRequestCancellationException extends AIException {

	private static final long serialVersionUID = 1L;

	/**
	 * Answered as a RequestFailed error that carries the given data.
	 */
	public AIRequestCancellationException(AIExceptionData data) {
		super(data);
	}
}
