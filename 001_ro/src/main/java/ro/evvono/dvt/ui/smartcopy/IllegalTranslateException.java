package ro.evvono.dvt.ui.smartcopy;

/**
 * Thrown when a smart copy object can't be written as text (wrong language, missing template).
 */
public class IllegalTranslateException extends RuntimeException {

	/**
	 * Fixed serial version; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	public IllegalTranslateException() {
		super();
	}

	public IllegalTranslateException(String message) {
		super(message);
	}
}
