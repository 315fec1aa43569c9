package ro.evvono.dvt.ai.model.exceptions;

/**
 * Thrown when a request needs an editor and none is active.
 */
public class AINoEditorException extends AIException {

	private static final long serialVersionUID = 1L;

	/**
	 * All details travel in the AIExceptionData handed to the base class.
	 */
	public AINoEditorException(AIExceptionData data) {
		super(data);
	}
}
