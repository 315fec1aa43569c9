package ro.evvono.dvt.ai.model.exceptions;

/**
 * A binary file where text was expected.
 */
public class AIUnexpectedBinaryFileException extends AIException {

	private static final long serialVersionUID = 1L;

	/**
	 * Answered as a RequestFailed error that carries the given data.
	 */
	public AIUnexpectedBinaryFileException(AIExceptionData data) {
		super(data);
	}
}
