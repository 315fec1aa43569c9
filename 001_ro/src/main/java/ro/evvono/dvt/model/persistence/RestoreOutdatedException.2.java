package ro.evvono.dvt.model.persistence;

/**
 * Checked, so callers must handle a restore that is out of date.
 */
public class RestoreOutdatedException extends Exception {
	private static final long serialVersionUID = 1L;
}
