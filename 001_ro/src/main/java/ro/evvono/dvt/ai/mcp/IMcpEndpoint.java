package ro.evvono.dvt.ai.mcp;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

import ro.evvono.dvt.ai.model.params.MCPInvokeToolParams;
import ro.evvono.dvt.ai.model.responses.InvokeToolResponse;

/**
 * Interface for the DVT MCP IDE.
 */
public interface IMcpEndpoint {

    /**
     * Invokes a tool with the specified parameters.
     *
     * @param params the parameters required to invoke the tool
     * @return a {@link CompletableFuture} containing the result of the tool invocation
     */
    @JsonRequest("dvt/ai/tools/mcp/invoke")
    CompletableFuture<InvokeToolResponse> invokeTool(MCPInvokeToolParams params);

}
