/*
 * A checked exception that carries only a message string, with no wrapped cause.
 */
package ro.evvono.dvt.startup.cli;

public class DVTCliException extends Exception {

	private static final long serialVersionUID = 1L;

	public DVTCliException(String message) {
		super(message);
	}

}
