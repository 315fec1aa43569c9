/*
 * Names the two connector kinds, ide and cli, which choose the exposed tool set. fromValue matches
 * ignoring case and throws for unknown or null input.
 */
package ro.evvono.dvt.ai.mcp.connector;

enum McpConnectorType {
    IDE("ide"),
    CLI("cli");

    private final String value;

    private McpConnectorType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static McpConnectorType fromValue(String v) {
        for (var c : McpConnectorType.values()) {
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException("Unknown connector type: " + v);
    }
}
