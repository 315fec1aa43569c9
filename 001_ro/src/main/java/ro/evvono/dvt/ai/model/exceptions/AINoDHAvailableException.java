package ro.evvono.dvt.ai.model.exceptions;

/**
 * The design hierarchy is not available.
 */
public class AINoDHAvailableException extends AIException {

	private static final long serialVersionUID = 1L;

	/**
	 * Answered as a RequestFailed error that carries the given data.
	 */
	public AINoDHAvailableException(AIExceptionData data) {
		super(data);
	}
}
