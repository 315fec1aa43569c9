/*
 * Bridges a WebSocket connection to an LSP4J JSON-RPC endpoint. Each text frame from the server is
 * parsed by the configured MessageJsonHandler and passed to the MessageConsumer, and parse
 * problems are routed to the RemoteEndpoint. Open, close and error events are only logged, and
 * send passes text unchanged to the WebSocketClient base.
 */
package ro.evvono.dvt.ai.ui.browser.websocket;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.MessageIssueException;
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.messages.Message;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import ro.evvono.dvt.startup.core.DVTLogger;

public class AIWebSocketClient extends WebSocketClient {
    
    /**
     * These three handlers stay null until configureMessageHandlers runs. onMessage dereferences
     * them, so they must be set before the connection delivers its first text frame.
     */
    private MessageJsonHandler jsonHandler;
    private RemoteEndpoint remoteEndpoint;
    private MessageConsumer messageConsumer;
    
    // This receives messages from server
    public AIWebSocketClient(String serverUrl) throws URISyntaxException {
        // An invalid serverUrl fails here with URISyntaxException, before any socket is created.
        super(new URI(serverUrl));
    }

    public void configureMessageHandlers(MessageJsonHandler jsonHandler, RemoteEndpoint remoteEndpoint, MessageConsumer messageConsumer) {
        this.jsonHandler = jsonHandler;
        this.remoteEndpoint = remoteEndpoint;
        this.messageConsumer = messageConsumer;
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        DVTLogger.INSTANCE.logInfo("AI Assistant core<->host websocket connection closed by "
                + (remote ? "remote peer" : "us") + " Code: " + code + " Reason: " + reason);
    }

    @Override
    public void onError(Exception ex) {
        DVTLogger.INSTANCE.logError(ex);
    }

    @Override
    public void send(String text) {
        super.send(text);
    }

    public void onMessage(String messageString) {
        try {
            // A MessageIssueException carries the faulty raw message and its list of issues, and
            // both are handed to the remote endpoint to deal with. Other exceptions are not caught
            // here.
            Message message = jsonHandler.parseMessage(messageString);
            messageConsumer.consume(message);
        } catch (MessageIssueException e) {
            remoteEndpoint.handle(e.getRpcMessage(), e.getIssues());
        }
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        DVTLogger.INSTANCE.logInfo(
                "AI Assistant core<->host websocket connection oppened with status: " + handshakedata.getHttpStatus()
                        + " and message: " + handshakedata.getHttpStatusMessage());
    }
}
