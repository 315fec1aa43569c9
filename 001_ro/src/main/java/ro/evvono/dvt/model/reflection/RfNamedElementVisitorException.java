/*
 * Wraps a checked exception as the cause of an unchecked runtime exception.
 */
package ro.evvono.dvt.model.reflection;

public class RfNamedElementVisitorException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RfNamedElementVisitorException(Exception e) {
		super(e);
	}
}
