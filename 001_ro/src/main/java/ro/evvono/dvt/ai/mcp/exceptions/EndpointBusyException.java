/*
 * Checked exception signalling that a CLI endpoint is busy, with or without an underlying cause.
 */
package ro.evvono.dvt.ai.mcp.exceptions;

public class EndpointBusyException extends Exception {
	private static final long serialVersionUID = 1L;

	public EndpointBusyException(String message) {
		super(message);
	}
	
	public EndpointBusyException(String message, Exception cause) {
		super(message, cause);
	}
}
