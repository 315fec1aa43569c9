/*
 * Unchecked exception carrying only a message string, with no cause.
 */
package ro.evvono.dvt.diagrams.exceptions;

public class DMessageException extends RuntimeException {

	private static final long serialVersionUID = 7990986178894455879L;
	
	public DMessageException(String message) {
		super(message);
	}
	
}
