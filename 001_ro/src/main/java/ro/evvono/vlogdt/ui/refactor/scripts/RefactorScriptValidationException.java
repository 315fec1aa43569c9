package ro.evvono.vlogdt.ui.refactor.scripts;

/**
 * A refactor script that is well formed but not valid (missing or wrong entries).
 */
public class RefactorScriptValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; no cause exception is kept.
	 */
	public RefactorScriptValidationException(String message) {
		super(message);
	}
}
