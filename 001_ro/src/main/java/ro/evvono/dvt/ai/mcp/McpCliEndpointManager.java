/*
 * Endpoint manager for the CLI process. It answers incoming control requests through the
 * control-message registry and takes its linting arguments from the connection manager.
 */
package ro.evvono.dvt.ai.mcp;

/**
 * MCP endpoint manager for the CLI endpoint.
 */
public class McpCliEndpointManager extends AbstractMcpEndpointManager {

    protected McpCliEndpointManager(String id) {
        super(id);
    }

    @Override
    protected String processRequest(String request) {
        try {
            // Any failure, including an unknown command name, produces an empty reply instead of
            // an exception.
            return McpEndpointControlMessageRegistry.INSTANCE.execute(request);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public McpEndpointType getEndpointType() {
        return McpEndpointType.CLI;
    }

    @Override
    protected String getLintingArguments() {
        return McpCLIEndpointConnectionManager.INSTANCE.getLintingArgs();
    }
}
