package ro.evvono.dvt.ai.model.exceptions;

/**
 * A symbol could not be expanded.
 */
public class AISymbolExpansionFailureException extends AIException {

	private static final long serialVersionUID = 1L;

	/**
	 * Answered as a RequestFailed error that carries the given data.
	 */
	public AISymbolExpansionFailureException(AIExceptionData data) {
		super(data);
	}
}
