/*
 * Holds the text for connector failures as templates with %s placeholders that the caller fills
 * in. It also holds a fixed instruction block that the tool factory appends to connection errors,
 * so the agent is told how to list or start endpoints.
 */
package ro.evvono.dvt.ai.mcp.connector;

public class McpConnectorMessages {
    public static final String CLI_ENDPOINT_NOT_FOUND = "Failed to find a DVT MCP CLI Endpoint with id: '%s'!";
    public static final String PROJECT_ENDPOINT_NOT_FOUND = "Failed to find a DVT MCP Endpoint for project: '%s'!";
    public static final String IDE_ENDPOINT_NOT_FOUND = "Failed to find a DVT MCP IDE Endpoint for DVT Eclipse with pid: '%s'!";
    public static final String LANGUAGE_SERVER_NOT_FOUND = "Failed to find a Language Server with one of %s connected PID clients!";
    /**
     * The three placeholders take, in order, the connector version, the endpoint version and the
     * endpoint id.
     */
    public static final String VERSION_MISMATCH = "MCP Connector version (%s) is not compatible with the DVT MCP Endpoint version ('%s') (id: '%s')!";
    public static final String ENDPOINT_BUSY = "DVT MCP CLI Endpoint with id: '%s' is busy!";
    public static final String ENDPOINT_CONNECTION_ERROR = "Failed to connect to the DVT MCP Endpoint with id: '%s' due to an unexpected error!";
    public static final String REGISTRY_DESERIALIZATION_ERROR = "Failed to deserialize '%s' DVT MCP Endpoint registry!";
    public static final String PROJECT_PATH_REQUIRED = "A project path parameter should be passed as argument to this tool call!";
    /**
     * The text block ends with a newline, so the appended error result ends cleanly after the last
     * instruction.
     */
    public static final String AGENT_USAGE_INSTRUCTIONS = """
            Check Status: Execute `$DVT_HOME/bin/dvt_mcp.sh list` to query existing DVT MCP CLI Endpoints.
            Handle Missing Endpoints: If the list is empty, instruct the user to initialize a new endpoint using `dvt_mcp.sh start`.
            Select & Proceed: If endpoints are returned, analyze their project paths to identify the best fit for the current context. Use this selected project path for all subsequent DVT tool calls.
            """;
}
