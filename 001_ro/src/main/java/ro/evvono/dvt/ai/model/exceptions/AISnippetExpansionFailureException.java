package ro.evvono.dvt.ai.model.exceptions;

/**
 * A snippet could not be expanded.
 */
public class AISnippetExpansionFailureException extends AIException {

	private static final long serialVersionUID = 1L;

	/**
	 * Answered as a RequestFailed error that carries the given data.
	 */
	public AISnippetExpansionFailureException(AIExceptionData data) {
		super(data);
	}
}
