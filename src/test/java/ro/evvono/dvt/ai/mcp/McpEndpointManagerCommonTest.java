/*
 * Tests the connection handling and address choice of McpEndpointManagerCommon through a stub
 * subclass. One test opens a loopback server socket and runs handleConnection on the accepted
 * socket in a background thread. The client then reads the "ready" line and writes the pid line
 * and a framed JSON-RPC request in a single write, expecting a framed reply. The other test checks
 * that resolveAddress gives a loopback address. All tests share the endpoint logger, which is set
 * up once while user.home points at a temporary folder.
 */
package ro.evvono.dvt.ai.mcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The connector's handshake as the endpoint reads it: "ready", then the connector pid line, then
 * JSON-RPC on the same stream.
 */
class McpEndpointManagerCommonTest {

	@TempDir
	static Path home;

	private static String userHome;

	@BeforeAll
	static void setUpEndpointLogger() {
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		// Runs only after user.home is redirected, so the logger is set up while the temporary
		// folder is the home.
		McpEndpointLogger.INSTANCE.setup("2025-01-02-03-04-05-123456789.mcp.ide");
	}

	@AfterAll
	static void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	@Test
	void requestSentRightAfterPidIsAnswered() throws Exception {
		McpEndpointManagerCommon manager = new TestEndpointManager();
		// Port 0 lets the system pick a free port, and the backlog of 1 is enough for the single
		// client. The client connects before accept is called, so accept returns at once with the
		// queued connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
			Socket accepted = server.accept();
			// handleConnection blocks on the socket for the whole exchange; the daemon flag keeps
			// a stuck handler from holding the JVM open.
			Thread handler = new Thread(() -> manager.handleConnection(accepted));
			handler.setDaemon(true);
			handler.start();

			// With a 10 second timeout, readLine throws instead of hanging if the endpoint never
			// answers.
			client.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			assertEquals("ready", in.readLine());

			// the pid line and the first request arrive together, as a connector sends them
			String request = "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"no/such/method\",\"params\":null}";
			OutputStream out = client.getOutputStream();
			// Content-Length is the UTF-8 byte count of the body, 64 for this ASCII request. The
			// stream is "4242\n", then "Content-Length: 64\r\n\r\n", then the body, so the
			// endpoint must not consume the request while it reads the pid line.
			out.write(("4242\nContent-Length: " + request.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + request)
					.getBytes(StandardCharsets.UTF_8));
			out.flush();

			// Only the first reply line is checked, so the test holds whatever the reply body
			// says.
			String header = in.readLine();
			assertTrue(header != null && header.startsWith("Content-Length:"), String.valueOf(header));
		}
	}

	@Test
	void bindsToTheLoopbackAddressByDefault() {
		// DVT_MCP_SERVER_LOCAL_ENDPOINT is not set here
		assertTrue(new TestEndpointManager().resolveAddress().isLoopbackAddress());
	}

	/**
	 * Fills each overridden hook with a fixed answer (no projects, empty state, accepting
	 * nothing), which is enough for handleConnection and resolveAddress to run.
	 */
	private static class TestEndpointManager extends McpEndpointManagerCommon {
		@Override
		protected String processRequest(String line) { return null; }
		@Override
		public McpEndpointType getEndpointType() { return McpEndpointType.IDE; }
		@Override
		protected boolean canAccept() { return false; }
		@Override
		protected Set<String> getProjectPaths() { return Set.of(); }
		@Override
		protected Map<String, String> getProjectState() { return Map.of(); }
		@Override
		protected String getLintingArguments() { return ""; }
		@Override
		protected String getHostPlatform() { return "test"; }
		@Override
		protected String getVersion() { return "0"; }
		@Override
		protected void onStarted() { }
	}
}
