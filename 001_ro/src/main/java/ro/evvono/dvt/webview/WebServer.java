package ro.evvono.dvt.webview;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.lsp4j.jsonrpc.MessageIssueException;
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint;
import org.eclipse.lsp4j.jsonrpc.json.JsonRpcMethod;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.services.ServiceEndpoints;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Local server of a webview: serves the webview's static page (and the files beside it) from the
 * class path over HTTP, and talks JSON-RPC with the page over a websocket. The plug-in object
 * answers the page's requests; once the page connects, a plug-in that is an
 * {@link IRemoteProxySetter} is given the proxy of the page's remote interface.
 * Both servers listen on the loopback address, on ports chosen by the system; the page finds the
 * websocket through the "wsPort" query parameter of {@link #getStaticServingURL()}.
 *
 * @param <T>
 *            the remote interface of the webview
 */
public class WebServer<T> {

	/**
	 * How long the constructor waits for the websocket server to report that it started or failed.
	 */
	private static final int START_TIMEOUT_SECONDS = 10;

	private final Object plugin;

	private final Class<T> remoteInterface;

	private final String staticPath;

	private final Consumer<GsonBuilder> gsonConfig;

	private final HttpServer httpServer;

	private final RpcSocketServer socketServer;

	public WebServer(Object plugin, Class<T> remoteInterface, String staticPath, Consumer<GsonBuilder> gsonConfig) {
		this.plugin = plugin;
		this.remoteInterface = remoteInterface;
		this.staticPath = staticPath;
		this.gsonConfig = gsonConfig;

		InetAddress loopback = InetAddress.getLoopbackAddress();
		try {
			// Port 0 lets the system choose a free port; backlog 0 takes the system default.
			httpServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The context is the directory of the page, with its trailing slash, so the files beside
		// the page are served too. For example, "/web/view/index.html" gives "/web/view/".
		String dir = staticPath.substring(0, staticPath.lastIndexOf('/') + 1);
		httpServer.createContext(dir, this::serveStatic);
		httpServer.start();

		socketServer = new RpcSocketServer(new InetSocketAddress(loopback, 0));
		// Lets the socket bind while an earlier socket on the same address lingers after closing.
		socketServer.setReuseAddr(true);
		socketServer.start();
		try {
			// The websocket server starts on its own thread. The latch is released by onStart or
			// by a start error. On timeout or error the HTTP server is stopped too, so no port
			// stays open.
			if (!socketServer.started.await(START_TIMEOUT_SECONDS, TimeUnit.SECONDS) || socketServer.startError != null) {
				close();
				throw new IllegalStateException("Webview websocket server did not start", socketServer.startError);
			}
		} catch (InterruptedException e) {
			// Keeps the interrupt visible to the caller before failing.
			Thread.currentThread().interrupt();
			close();
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the URL of the static page, carrying the websocket port
	 */
	public String getStaticServingURL() {
		return "http://" + httpServer.getAddress().getHostString() + ":" + httpServer.getAddress().getPort() + staticPath
				+ "?wsPort=" + socketServer.getPort();
	}

	public void close() {
		// 0 stops at once, without waiting for exchanges in progress.
		httpServer.stop(0);
		try {
			socketServer.stop();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void serveStatic(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// The URI path is looked up as an absolute class path resource. Any path with ".." gets a
		// 404. Closing the exchange ends the response on every branch, and a null stream is
		// allowed in try-with-resources.
		try (exchange; InputStream in = path.contains("..") ? null : WebServer.class.getResourceAsStream(path)) {
			if (in == null) {
				// -1 means the response has no body.
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] content = in.readAllBytes();
			// Guessed from the file name only; an unknown extension sends no Content-Type.
			String contentType = URLConnection.guessContentTypeFromName(path);
			if (contentType != null) {
				exchange.getResponseHeaders().set("Content-Type", contentType);
			}
			// The whole file is in memory, so its exact length is sent.
			exchange.sendResponseHeaders(200, content.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(content);
			}
		}
	}

	/**
	 * One JSON-RPC endpoint per connected page: text frames are parsed into messages for the plug-in,
	 * outgoing messages are sent back as text frames.
	 */
	private class RpcSocketServer extends WebSocketServer {

		/**
		 * Released once, by onStart or by the first error that has no connection.
		 */
		private final CountDownLatch started = new CountDownLatch(1);

		/** set when the server could not start (an error with no connection) */
		private volatile Exception startError;

		/**
		 * Callbacks come on server threads, so every access is synchronized on the map.
		 */
		private final Map<WebSocket, Connection> connections = new LinkedHashMap<>();

		RpcSocketServer(InetSocketAddress address) {
			super(address);
		}

		@Override
		public void onStart() {
			started.countDown();
		}

		@Override
		public void onOpen(WebSocket socket, ClientHandshake handshake) {
			Connection connection = new Connection(socket);
			synchronized (connections) {
				connections.put(socket, connection);
			}
			// Each new page replaces the proxy given before, so notifications go to the page that
			// connected last.
			if (plugin instanceof IRemoteProxySetter) {
				@SuppressWarnings("unchecked")
				IRemoteProxySetter<T> setter = (IRemoteProxySetter<T>) plugin;
				setter.setRemoteProxy(connection.remoteProxy);
			}
		}

		@Override
		public void onMessage(WebSocket socket, String message) {
			Connection connection;
			synchronized (connections) {
				connection = connections.get(socket);
			}
			// A message from a socket that is no longer in the map is dropped.
			if (connection != null) {
				connection.handle(message);
			}
		}

		@Override
		public void onClose(WebSocket socket, int code, String reason, boolean remote) {
			synchronized (connections) {
				connections.remove(socket);
			}
		}

		@Override
		public void onError(WebSocket socket, Exception ex) {
			// An error with no socket before the start is a failure of the server itself, such as
			// a failed bind. It is handed to the waiting constructor instead of being logged.
			if (socket == null && started.getCount() > 0) {
				startError = ex;
				started.countDown();
				return;
			}
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	private class Connection {

		private final MessageJsonHandler jsonHandler;

		private final RemoteEndpoint remoteEndpoint;

		private final T remoteProxy;

		Connection(WebSocket socket) {
			// Both sides' methods are needed: the plug-in's to parse the page's requests, the
			// remote interface's to parse answers to proxy calls. The plug-in's entries are put
			// last and win on a clash of names.
			Map<String, JsonRpcMethod> supportedMethods = new LinkedHashMap<>();
			supportedMethods.putAll(ServiceEndpoints.getSupportedMethods(remoteInterface));
			supportedMethods.putAll(ServiceEndpoints.getSupportedMethods(plugin.getClass()));
			jsonHandler = new MessageJsonHandler(supportedMethods, gsonConfig);
			// Messages sent after the page closed are dropped.
			remoteEndpoint = new RemoteEndpoint(message -> {
				if (socket.isOpen()) {
					socket.send(jsonHandler.serialize(message));
				}
			}, ServiceEndpoints.toEndpoint(plugin));
			// Lets the handler find the method of a pending request when parsing its response.
			jsonHandler.setMethodProvider(remoteEndpoint);
			remoteProxy = ServiceEndpoints.toServiceObject(remoteEndpoint, remoteInterface);
		}

		void handle(String message) {
			try {
				remoteEndpoint.consume(jsonHandler.parseMessage(message));
			} catch (MessageIssueException e) {
				remoteEndpoint.handle(e.getRpcMessage(), e.getIssues());
			}
		}
	}
}
