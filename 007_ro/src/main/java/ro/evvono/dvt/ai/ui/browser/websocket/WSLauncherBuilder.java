package ro.evvono.dvt.ai.ui.browser.websocket;

import org.eclipse.lsp4j.jsonrpc.Endpoint;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.services.ServiceEndpoints;

/**
 * Builds a JSON-RPC launcher that talks over an {@link AIWebSocketClient} instead of a pair of
 * streams: outgoing messages are sent as text frames by a {@link WSMessageConsumer}, and the
 * socket hands each incoming frame to the remote endpoint. Nothing listens on a stream, so the
 * launcher it creates has no listening thread; messages arrive as the socket receives them.
 */
public class WSLauncherBuilder<T> extends Launcher.Builder<T> {

	protected AIWebSocketClient webSocket;

	public WSLauncherBuilder<T> setWebSocket(AIWebSocketClient webSocket) {
		this.webSocket = webSocket;
		return this;
	}

	@Override
	public Launcher<T> create() {
		// All three checks run before anything is built, so a missing part fails without touching
		// the socket.
		if (webSocket == null) {
			throw new IllegalStateException("Web socket must be configured.");
		}
		if (localServices == null) {
			throw new IllegalStateException("Local service must be configured.");
		}
		if (remoteInterfaces == null) {
			throw new IllegalStateException("Remote interface must be configured.");
		}

		MessageJsonHandler jsonHandler = createJsonHandler();
		RemoteEndpoint remoteEndpoint = createRemoteEndpoint(jsonHandler);
		// Incoming frames are parsed with the same jsonHandler and passed to remoteEndpoint, so
		// replies are matched to requests sent through the proxy. Any configured message wrapper
		// also sees incoming messages.
		webSocket.configureMessageHandlers(jsonHandler, remoteEndpoint, wrapMessageConsumer(remoteEndpoint));
		T remoteProxy = createProxy(remoteEndpoint);
		// No message producer and no processor are passed, because the socket delivers incoming
		// messages itself.
		return createLauncher(null, remoteProxy, remoteEndpoint, null);
	}

	@Override
	protected RemoteEndpoint createRemoteEndpoint(MessageJsonHandler jsonHandler) {
		// Outgoing messages go through any configured wrapper before WSMessageConsumer writes them
		// to the socket.
		MessageConsumer outgoingMessageStream = wrapMessageConsumer(new WSMessageConsumer(webSocket, jsonHandler));
		Endpoint localEndpoint = ServiceEndpoints.toEndpoint(localServices);
		RemoteEndpoint remoteEndpoint;
		// Without a configured exception handler, RemoteEndpoint falls back on its own default.
		if (exceptionHandler == null) {
			remoteEndpoint = new RemoteEndpoint(outgoingMessageStream, localEndpoint);
		} else {
			remoteEndpoint = new RemoteEndpoint(outgoingMessageStream, localEndpoint, exceptionHandler);
		}
		// The handler needs the endpoint to find the result types of responses, so this must be
		// set before any message arrives.
		jsonHandler.setMethodProvider(remoteEndpoint);
		return remoteEndpoint;
	}
}
