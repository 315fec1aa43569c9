/*
 * Maps each platform kind to a lowercase string. fromValue matches that string ignoring case and
 * throws IllegalArgumentException for unknown input, null included.
 */
package ro.evvono.dvt.ai.mcp.connector;

enum McpConnectorPlatformType {
    ECLIPSE("eclipse"),
    CODE_EXTENSION_HOST("code-extension-host"),
    CODE_SHARED_SERVICE("code-shared-service");

    private final String value;

    private McpConnectorPlatformType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static McpConnectorPlatformType fromValue(String v) {
        for (var c : McpConnectorPlatformType.values()) {
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException("Unknown platform type: " + v);
    }
}
