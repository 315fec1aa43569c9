package ro.evvono.dvt.ui.smartcopy;

/**
 * Thrown when a model element can't be turned into a smart copy object (wrong kind of element, a
 * missing or unknown value).
 */
public class IllegalMorphException extends RuntimeException {

	/**
	 * Fixed serial version; change it only when the serialized form of the exception changes.
	 */
	private static final long serialVersionUID = 1L;

	public IllegalMorphException() {
		super();
	}

	public IllegalMorphException(String message) {
		super(message);
	}
}
