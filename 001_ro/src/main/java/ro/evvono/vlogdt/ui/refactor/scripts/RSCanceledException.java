package ro.evvono.vlogdt.ui.refactor.scripts;

/**
 * Thrown from deep inside the change creation of a script refactoring when the user cancels; the
 * run catches it and keeps the changes made so far.
 */
public class RSCanceledException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it can pass through methods that declare no exceptions.
	 */
	public RSCanceledException() {
		super("Refactor script canceled");
	}
}
