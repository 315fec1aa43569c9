package ro.evvono.vlogdt.linter;

/**
 * Exception signaling that no license could be acquired while performing an operation.
 */
public class LicenseUnavailableException extends Exception  {
	
	/**
	 * Carries no message or cause; only its type signals the failure.
	 */
	private static final long serialVersionUID = 1L;
}
