package ro.evvono.dvt.ai.mcp.connector;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.util.List;

import ro.evvono.dvt.ai.mcp.McpEndpointLogger;

/**
 * Settings of one connector run, from its positional arguments: connector type, endpoint id,
 * project path, whether to use the V-layer tools, platform type, client pids and a serialized
 * JSON configuration (its "trace" member turns message tracing on).
 */
public class McpConnectorConfig {

	private static final String TRACE_KEY = "trace";

	private final McpConnectorType connectorType;
	private final String endpointId;
	private final String projectPath;
	private final boolean useVLayerTools;
	private final McpConnectorPlatformType platformType;
	private final List<Integer> clientPids;
	private final String serializedConfig;
	/**
	 * Starts with the start time in the endpoints' date format, so the endpoint's log cleanup can
	 * date the connector logs.
	 */
	private final String logId;

	public McpConnectorConfig(McpConnectorType connectorType, String endpointId, String projectPath,
			boolean useVLayerTools, McpConnectorPlatformType platformType, List<Integer> clientPids,
			String serializedConfig) {
		this.connectorType = connectorType;
		this.endpointId = endpointId;
		this.projectPath = projectPath;
		this.useVLayerTools = useVLayerTools;
		this.platformType = platformType;
		this.clientPids = clientPids;
		this.serializedConfig = serializedConfig;
		// The start time is followed by "." and this process's pid, as in "<start time>.4321", so
		// connectors started in the same instant from different processes get different ids.
		this.logId = LocalDateTime.now().format(McpEndpointLogger.DATE_FORMATER) + "." + ProcessHandle.current().pid();
	}

	public McpConnectorType getConnectorType() {
		return connectorType;
	}

	public String getEndpointId() {
		return endpointId;
	}

	public String getProjectPath() {
		return projectPath;
	}

	public McpConnectorPlatformType getPlatformType() {
		return platformType;
	}

	public List<Integer> getClientPids() {
		return clientPids;
	}

	public String getLogId() {
		return logId;
	}

	/**
	 * True only when the serialized configuration is a JSON object whose "trace" member is true.
	 */
	public boolean isTraceEnabled() {
		// Null or empty means tracing is off, without parsing.
		if (serializedConfig == null || serializedConfig.isEmpty())
			return false;
		try {
			// JSON that is not an object makes getAsJsonObject throw, and the exception is caught
			// below.
			JsonElement trace = JsonParser.parseString(serializedConfig).getAsJsonObject().get(TRACE_KEY);
			// A missing member means false. A string value is parsed as a boolean: {"trace":true}
			// and {"trace":"true"} turn tracing on, while {"trace":1} does not.
			return trace != null && trace.getAsBoolean();
		} catch (Exception e) {
			// Malformed JSON, a non-object root, or a null, object or array trace value all mean
			// tracing is off.
			return false;
		}
	}
}
