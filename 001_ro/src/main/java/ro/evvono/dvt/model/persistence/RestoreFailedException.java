/*
 * Unchecked exception for a failed restore, optionally carrying a reason.
 */
package ro.evvono.dvt.model.persistence;

public class RestoreFailedException extends RuntimeException {
	private final static long serialVersionUID = 1;

	String reasonMessage;

	public RestoreFailedException() {
	}

	/**
	 * The reason is stored only in reasonMessage and is not passed to the superclass, so
	 * getMessage stays null.
	 */
	public RestoreFailedException(String reason) {
		reasonMessage = reason;
	}

	public String getReasonMessage() {
		return reasonMessage;
	}

	/**
	 * True exactly when a reason was supplied.
	 */
	public boolean isPrintToConsole() {
		if (reasonMessage != null) {
			return true;
		} else {
			return false;
		}
	}

}
