package ro.evvono.dvt.ai.mcp.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The connector's configuration, read from its positional arguments as an MCP client passes them.
 */
class McpConnectorArgsParserTest {

	@TempDir
	static Path home;

	private static String userHome;

	@BeforeAll
	static void useTempHome() {
		// the registry and log folders of the MCP classes default to <user.home>/.dvt/mcp
		userHome = System.getProperty("user.home");
		// The property is changed before any MCP class runs, so their default folders land in the
		// temporary home.
		System.setProperty("user.home", home.toString());
	}

	@AfterAll
	static void restoreHome() {
		// This puts the real home back for later test classes in the same JVM.
		System.setProperty("user.home", userHome);
	}

	@Test
	void readsConnectorConfigFromArguments() {
		// The arguments are positional: connector type, endpoint id, project path, a boolean,
		// platform type, comma-separated client pids, and JSON options.
		McpConnectorConfig config = McpConnectorArgsParser.INSTANCE.parse(new String[] { "CLI",
				"2025-01-02-03-04-05-123456789.mcp.cli", "/work/proj", "false", "code-shared-service", "101,x,102",
				"{\"trace\": true}" });

		// The type is read without regard to case: "CLI" here and "ide" below both parse.
		assertEquals(McpConnectorType.CLI, config.getConnectorType());
		assertEquals("2025-01-02-03-04-05-123456789.mcp.cli", config.getEndpointId());
		assertEquals("/work/proj", config.getProjectPath());
		assertEquals(McpConnectorPlatformType.CODE_SHARED_SERVICE, config.getPlatformType());
		// entries that are not numbers are skipped
		assertEquals(List.of(101, 102), config.getClientPids());
		assertTrue(config.isTraceEnabled());
		// the log name starts with the start time, as the endpoints' log cleanup expects
		assertTrue(config.getLogId().matches("\\d{4}(-\\d{2}){5}-\\d{9}\\..*"), config.getLogId());

		// missing trailing arguments keep their defaults
		McpConnectorConfig ide = McpConnectorArgsParser.INSTANCE.parse(new String[] { "ide" });
		assertEquals(McpConnectorType.IDE, ide.getConnectorType());
		// With only the type given, the pid list is null rather than empty.
		assertNull(ide.getEndpointId());
		assertNull(ide.getClientPids());
		assertFalse(ide.isTraceEnabled());
	}

	@Test
	void refusesUnknownConnectorType() {
		// An unknown connector type is an error; it never falls back to a default type.
		assertThrows(IllegalArgumentException.class, () -> McpConnectorArgsParser.INSTANCE.parse(new String[] { "web" }));
	}
}
