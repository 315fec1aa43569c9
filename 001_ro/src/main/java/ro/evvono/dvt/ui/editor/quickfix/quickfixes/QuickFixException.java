package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

/**
 * Thrown when a quick fix cannot be applied to the document.
 */
public class QuickFixException extends Exception {

	/**
	 * Fixed serial version for this serializable exception.
	 */
	private static final long serialVersionUID = 1L;

	public QuickFixException() {
		super();
	}

	public QuickFixException(String message) {
		super(message);
	}
}
