/*
 * Checked exception with no message or fields of its own.
 */
package ro.evvono.dvt.model.persistence;

public class VersionChangedException extends Exception {
	private static final long serialVersionUID = 1L;
}
