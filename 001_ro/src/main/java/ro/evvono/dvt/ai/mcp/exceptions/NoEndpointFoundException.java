/*
 * Checked exception signalling that no matching endpoint was found. It carries only a message.
 */
package ro.evvono.dvt.ai.mcp.exceptions;

public class NoEndpointFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoEndpointFoundException(String message) {
		super(message);
	}
}
