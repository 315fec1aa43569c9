/*
 * Acts as the local JSON-RPC service that endpoint connections call, turning their progress
 * reports into MCP progress notifications sent through the exchange given to setExchange. Every
 * path returns a new future, whether or not anything was sent.
 */
package ro.evvono.dvt.ai.mcp.connector;

import io.modelcontextprotocol.server.McpAsyncServerExchange;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.concurrent.CompletableFuture;

import reactor.core.publisher.Mono;

import ro.evvono.dvt.ai.mcp.IMcpConnector;

public enum McpConnector implements IMcpConnector {

    INSTANCE;

    private McpAsyncServerExchange exchange;

    void setExchange(McpAsyncServerExchange exchange) {
        this.exchange = exchange;
    }

    @Override
    public CompletableFuture<Void> sendProgressNotification(Object progressToken, Double progress, Double total, String message) {
        if (exchange == null) {
            return new CompletableFuture<>();
        }

        Mono<Void> result = exchange.progressNotification(new McpSchema.ProgressNotification(progressToken, progress, total, message));
        if (result == null) {
            return new CompletableFuture<>();
        }
        // Subscribing is what sends the notification, since a Mono does nothing until it is
        // subscribed.
        result.subscribe();

        return new CompletableFuture<>();
    }
}
