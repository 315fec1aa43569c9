package ro.evvono.dvt.ai.model.exceptions;

/**
 * Thrown when a request needs a selection in the active editor and there is none.
 */
public class AINoSelectionException extends AIException {

	private static final long serialVersionUID = 1L;

	/**
	 * All details travel in the AIExceptionData handed to the base class.
	 */
	public AINoSelectionException(AIExceptionData data) {
		super(data);
	}
}
