/*
 * Endpoint manager for the IDE type. It passes its endpoint id to the superclass, answers every
 * control request with null and reports empty linting arguments.
 */
package ro.evvono.dvt.ai.mcp;

public class McpIdeEndpointManager extends AbstractMcpEndpointManager {

    public McpIdeEndpointManager(final String endpointId) {
        super(endpointId);
    }

    @Override
    public McpEndpointType getEndpointType() {
        return McpEndpointType.IDE;
    }

    @Override
    protected String processRequest(final String line) {
        return null;
    }

    @Override
    protected String getLintingArguments() {
        return "";
    }
}
