/*
 * Checked exception type with no members beyond the default constructor.
 */
package ro.evvono.dvt.model.persistence;

public class RestoreOutdatedException extends Exception {
	private static final long serialVersionUID = 1L;
}
