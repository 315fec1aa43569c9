/*
 * Unchecked exception for a canceled save or restore, always giving the same message.
 */
package ro.evvono.dvt.model.persistence;

public class PersistenceCancelException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	@Override
	public String getMessage() {
		return "Save/Restore canceled by user";
	}
}
