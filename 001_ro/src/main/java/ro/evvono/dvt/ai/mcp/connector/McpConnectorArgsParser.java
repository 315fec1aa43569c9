/*
 * Turns the positional command-line arguments into an McpConnectorConfig. A field keeps its
 * default of null, or false for the flag, when its position is absent or, for most string fields,
 * empty.
 */
package ro.evvono.dvt.ai.mcp.connector;

import java.util.ArrayList;
import java.util.List;

public enum McpConnectorArgsParser {

    INSTANCE;

    public McpConnectorConfig parse(String[] args) {
        McpConnectorType connectorType = null;
        String endpointId = null;
        String ault = null;
        boolean useVLayerTools = false;
        McpConnectorPlatformType platformType = null;
        List<Integer> ports = null;
        String serializedConfig = null;

        // Each position is read only when the array is long enough, so a short array yields a
        // config with its trailing fields unset.
        if (args.length >= 1) {
            String connectorTypeString = args[0];
            if (connectorTypeString != null && !connectorTypeString.isEmpty()) {
                connectorType = McpConnectorType.fromValue(connectorTypeString);
            }
        }
        if (args.length >= 2) {
            String endpointIdString = args[1];
            if (endpointIdString != null && !endpointIdString.isEmpty()) {
                endpointId = endpointIdString;
            }
        }
        if (args.length >= 3) {
            String aultString = args[2];
            if (aultString != null && !aultString.isEmpty()) {
                ault = aultString;
            }
        }
        if (args.length >= 4) {
            String useVLayerToolsString = args[3];
            // parseBoolean gives true only for "true" in any letter case; null or any other text
            // gives false.
            useVLayerTools = Boolean.parseBoolean(useVLayerToolsString);
        }
        if (args.length >= 5) {
            String platformTypeString = args[4];
            if (platformTypeString != null && !platformTypeString.isEmpty()) {
                platformType = McpConnectorPlatformType.fromValue(platformTypeString);
            }
        }
        if (args.length >= 6) {
            String portsString = args[5];
            if (portsString != null) {
                // An unparsable entry is skipped, so "8080,abc,9090" gives [8080, 9090]. Spaces
                // are not trimmed, so " 9090" is dropped, and an empty string gives an empty list
                // rather than null.
                String[] allPorts = portsString.split(",");
                ports = new ArrayList<>();
                for (String port : allPorts) {
                    try {
                        int portInt = Integer.parseInt(port);
                        ports.add(portInt);
                    } catch (Exception ignored) {}
                }
            }
        }
        if (args.length >= 7) {
            String serializedConfigString = args[6];
            // Unlike the other strings, an empty value is kept as is.
            if (serializedConfigString != null) {
                serializedConfig = serializedConfigString;
            }
        }

        return new McpConnectorConfig(connectorType, endpointId, ault, useVLayerTools, platformType, ports, serializedConfig);
    }
}
