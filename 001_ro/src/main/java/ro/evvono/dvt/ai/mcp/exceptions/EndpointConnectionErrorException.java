/*
 * Checked exception for an unexpected failure while connecting to an endpoint. It always carries
 * the cause.
 */
package ro.evvono.dvt.ai.mcp.exceptions;

public class EndpointConnectionErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public EndpointConnectionErrorException(String message, Exception cause) {
		super(message, cause);
	}
}
