package ro.evvono.dvt.ai.model.exceptions;

/**
 * An unexpected failure while serving an AI request.
 */
public class AIInternalErrorException extends AIException {

	private static final long serialVersionUID = 1L;

	/**
	 * Answered as a RequestFailed error that carries the given data.
	 */
	public AIInternalErrorException(AIExceptionData data) {
		super(data);
	}
}
