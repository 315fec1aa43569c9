/*
 * Checked exception for connector and endpoint versions that are incompatible. It carries only a
 * message.
 */
package ro.evvono.dvt.ai.mcp.exceptions;

public class EndpointVersionMissmatchException extends Exception {
	private static final long serialVersionUID = 1L;

	public EndpointVersionMissmatchException(String message) {
		super(message);
	}
}
