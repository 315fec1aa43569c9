/*
 * Enum singleton holding one endpoint manager. get returns null until register is called, and a
 * later register replaces the earlier manager.
 */
package ro.evvono.dvt.ai.mcp;

public enum McpEndpointStore {
    INSTANCE;

    private McpEndpointManagerCommon mcpEndpointManager;

    public void register(final McpEndpointManagerCommon mcpEndpointManager) {
        this.mcpEndpointManager = mcpEndpointManager;
    }

    public McpEndpointManagerCommon get() {
        return mcpEndpointManager;
    }
}
