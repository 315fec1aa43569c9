package ro.evvono.dvt.ai.model.exceptions;

/**
 * The verification hierarchy is not available.
 */
public class AINoVHAvailableException extends AIException {

	private static final long serialVersionUID = 1L;

	/**
	 * Answered as a RequestFailed error that carries the given data.
	 */
	public AINoVHAvailableException(AIExceptionData data) {
		super(data);
	}
}
