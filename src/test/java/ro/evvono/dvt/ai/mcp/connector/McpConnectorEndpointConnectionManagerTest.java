/*
 * Starts fake endpoints on loopback server sockets, connects to them through the connector's
 * connection manager, then closes endpoint-side sockets to see which records the manager drops.
 * Each fake endpoint sends "ready", reads one line and then leaves the socket open. The two lists
 * gather every server and accepted socket so that the cleanup after each test can close them.
 */
package ro.evvono.dvt.ai.mcp.connector;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.ai.mcp.McpRegistry;

/**
 * Connections to endpoints that answer the handshake ("ready", then read the connector pid) and
 * then keep the socket open until the endpoint side closes it.
 */
class McpConnectorEndpointConnectionManagerTest {

	@TempDir
	static Path home;

	private static String userHome;

	/**
	 * Copy-on-write lists are used because acceptor threads add to them while the test thread
	 * reads them and the cleanup iterates over them.
	 */
	private final List<ServerSocket> servers = new CopyOnWriteArrayList<>();
	private final List<Socket> endpointSides = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void setUpConnectorLogger() {
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		McpConnectorLogger.INSTANCE.setup("test");
	}

	@AfterAll
	static void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	/**
	 * Closes the endpoint sides first, then the servers. Closing a server makes its blocked accept
	 * throw, which ends that acceptor thread.
	 */
	@AfterEach
	void closeEndpoints() throws Exception {
		for (Socket s : endpointSides) {
			s.close();
		}
		for (ServerSocket s : servers) {
			s.close();
		}
	}

	@Test
	void secondConnectionClosedByEndpointIsRemovedWhileFirstStaysOpen() throws Exception {
		McpConnectorEndpointConnectionManager manager = new McpConnectorEndpointConnectionManager();
		manager.connect(startEndpoint("first"));
		manager.connect(startEndpoint("second"));

		// Each endpoint side is stored before it sends "ready", so index 1 is the socket of the
		// second connection.
		endpointSides.get(1).close();

		// The removal is waited for by polling, because it happens on another thread.
		assertTrue(() -> manager.getRecord("second") == null);
		assertNotNull(manager.getRecord("first"));
	}

	@Test
	void closingReplacedConnectionKeepsNewerOneUnderSameId() throws Exception {
		McpConnectorEndpointConnectionManager manager = new McpConnectorEndpointConnectionManager();
		McpRegistry registry = startEndpoint("same");
		McpConnectorEndpointConnectionRecord older = manager.connect(registry);
		// A second connect under the same id goes to the same server and replaces the older
		// record.
		McpConnectorEndpointConnectionRecord newer = manager.connect(registry);

		// Index 0 is the endpoint side of the older connection. Closing it must not remove the
		// newer record stored under "same".
		endpointSides.get(0).close();

		// Waits until one of the two client sockets has closed. The next line requires that it is
		// not the newer one.
		assertTrue(() -> older.getSocket().isClosed() || newer.getSocket().isClosed());
		assertFalse(newer.getSocket().isClosed());
		assertSame(newer, manager.getRecord("same"));
	}

	/** Waits up to 5 seconds for the condition. */
	private static void assertTrue(BooleanSupplier condition) throws InterruptedException {
		// 50 tries at 100 ms intervals give the 5 seconds. The condition is checked once more at
		// the end for the real assertion.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		org.junit.jupiter.api.Assertions.assertTrue(condition.getAsBoolean());
	}

	/**
	 * Opens a loopback server on a free port with a backlog of 5 and serves every connection on a
	 * daemon thread. It returns a registry entry with the given id, the loopback address and that
	 * port.
	 */
	private McpRegistry startEndpoint(String id) throws Exception {
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		servers.add(server);
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					// The socket is stored before "ready" is sent, so a finished handshake means
					// the socket is already in the list.
					endpointSides.add(socket);
					PrintStream out = new PrintStream(socket.getOutputStream());
					out.println("ready");
					out.flush();
					// Reads the pid line, then goes back to accept without closing the socket,
					// which keeps the connection open until the test closes it.
					new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
				}
			} catch (Exception e) {
				// server closed
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		return McpRegistry.newBuilder().withId(id).withHost(InetAddress.getLoopbackAddress().getHostAddress())
				.withPort(server.getLocalPort()).build();
	}
}
