/*
 * Bridges LSP4J JSON-RPC output to a web socket: each consumed message is serialized to a JSON
 * string by the handler and then sent through the client.
 */
package ro.evvono.dvt.ai.ui.browser.websocket;

import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.messages.Message;

import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;

public class WSMessageConsumer implements MessageConsumer {

	private final MessageJsonHandler jsonHandler;

	private AIWebSocketClient webSocket;

	public WSMessageConsumer(AIWebSocketClient serverWebSocket, MessageJsonHandler jsonHandler) {
		this.webSocket = serverWebSocket;
		this.jsonHandler = jsonHandler;
	}

	public AIWebSocketClient getServerWebSocket() {
		return webSocket;
	}

	@Override
	public void consume(Message message) {
		String content = jsonHandler.serialize(message);
		sendMessage(content);

	}

	protected void sendMessage(String message) {
		// When the socket is closed, the message is logged to the AI console at INFO level and
		// dropped instead of being sent.
		if (webSocket.isClosed()) {
			AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE,
					"Ignoring message due to closed web socket:" + message, LogSeverity.INFO, null);
			return;
		}

		webSocket.send(message);
	}

}
