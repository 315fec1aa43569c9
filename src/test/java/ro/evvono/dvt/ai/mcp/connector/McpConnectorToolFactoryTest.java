package ro.evvono.dvt.ai.mcp.connector;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import tools.jackson.databind.json.JsonMapper;

/**
 * The tools the connector started as "cli ep1" offers to its MCP client.
 */
class McpConnectorToolFactoryTest {

	@Test
	void cliConnectorListsTheCliTools() {
		// Only the type and endpoint id are given; every later argument keeps its default.
		McpConnectorConfig config = McpConnectorArgsParser.INSTANCE.parse(new String[] { "cli", "ep1" });
		McpConnectorToolFactory factory = new McpConnectorToolFactory(JsonMapper.builder().build(), config,
				new McpConnectorEndpointResolver(config, new McpConnectorEndpointConnectionManager()));

		List<String> names = factory.getToolSpecifications().stream().map(spec -> spec.tool().name()).toList();

		// containsAll rather than equality lets the tool list grow without breaking this check.
		assertTrue(names.containsAll(List.of("dvt_get_symbol_definitions", "dvt_waveform_load_file",
				"dvt_get_simulation_log_messages")), names.toString());
	}
}
