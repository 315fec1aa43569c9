package ro.evvono.dvt.ai.mcp;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;

/**
 * Notifications sent to the connector. They are fire-and-forget JSON-RPC notifications, so no
 * response is expected.
 */
public interface IMcpConnector {

    /**
     * Sends a progress notification to the DVT MCP Connector.
     *
     * @param progressToken the progress token used to track the operation.
     * @param progress      the progress value.
     * @param total         the total value.
     * @param message       the progress message describing the current operation status.
     */
    @JsonNotification("dvt/mcp/tools/progress")
    CompletableFuture<Void> sendProgressNotification(Object progressToken, Double progress, Double total, String message);

}
