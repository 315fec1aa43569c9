package ro.evvono.dvt.ai.mcp.connector;

import java.net.Socket;

import org.eclipse.lsp4j.jsonrpc.Launcher;

import ro.evvono.dvt.ai.mcp.IMcpEndpoint;

/**
 * An open connection to one MCP endpoint: its socket and the JSON-RPC launcher running over it.
 */
public class McpConnectorEndpointConnectionRecord {

	private final Socket socket;
	private final Launcher<IMcpEndpoint> launcher;

	/**
	 * Stores both as given, with no null check; this record never opens or closes the socket
	 * itself.
	 */
	public McpConnectorEndpointConnectionRecord(Socket socket, Launcher<IMcpEndpoint> launcher) {
		this.socket = socket;
		this.launcher = launcher;
	}

	public Socket getSocket() {
		return socket;
	}

	public Launcher<IMcpEndpoint> getLauncher() {
		return launcher;
	}
}
