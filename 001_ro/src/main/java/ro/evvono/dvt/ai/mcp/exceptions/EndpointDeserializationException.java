/*
 * Checked exception raised when an endpoint registry can't be deserialized. It can wrap the
 * underlying exception that caused it.
 */
package ro.evvono.dvt.ai.mcp.exceptions;

public class EndpointDeserializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public EndpointDeserializationException(String message) {
		super(message);
	}
	
	public EndpointDeserializationException(String message, Exception cause) {
		super(message, cause);
	}
}
