/*
 * Endpoint kinds. In the manager's connection handling, only IDE skips the busy guard that limits
 * an endpoint to one connector.
 */
package ro.evvono.dvt.ai.mcp;

public enum McpEndpointType {
    IDE,
    CLI
}
