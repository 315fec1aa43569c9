/*
 * Entry point of the connector process. It parses the arguments, sets up the logger before its
 * first use, starts the parent-process watcher and, when tracing is on, wraps stdin and stdout so
 * traffic in both directions is traced. It then wires the connection manager, endpoint resolver
 * and tool factory together, and starts an asynchronous MCP server over stdio that advertises only
 * tools. The streams are swapped before the stdio transport is created, so a transport that picks
 * up System.in and System.out sees the tracing wrappers.
 */
package ro.evvono.dvt.ai.mcp.connector;

import io.modelcontextprotocol.json.jackson3.JacksonMcpJsonMapper;
import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.transport.StdioServerTransportProvider;
import io.modelcontextprotocol.spec.McpSchema;

import java.io.PrintStream;
import java.util.Arrays;

import ro.evvono.dvt.ai.mcp.LoggingInputStream;
import ro.evvono.dvt.ai.mcp.LoggingOutputStream;
import ro.evvono.dvt.ai.mcp.ParentProcessWatcher;

import tools.jackson.databind.json.JsonMapper;

/**
 * All MCP Tools are offered by the MCP Endpoints (LS).
 */
public class McpConnectorMain {
	private final static String SERVER_NAME = "DVT MCP Server";
	private final static String SERVER_VERSION = "1.0";
	/**
	 * Capability switches advertised to the client; only tools is true.
	 */
	private final static boolean RESOURCES_ENABLED = false;
	private final static boolean PROMPTS_ENABLED = false;
	private final static boolean LOGGING_ENABLED = false;
	private final static boolean TOOLS_ENABLED = true;
	/**
	 * One Jackson mapper is shared by the tool factory and the stdio transport.
	 */
	private final static JsonMapper JSON_MAPPER = JsonMapper.builder().build();
	
	public static void main(String[] args) {
		McpConnectorConfig config = McpConnectorArgsParser.INSTANCE.parse(args);
		
		McpConnectorLogger.INSTANCE.setup(config.getLogId());
		McpConnectorLogger.INSTANCE.log("MCP Connector started with args: " + Arrays.toString(args));
		
		ParentProcessWatcher.INSTANCE.init();
		
		if (config.isTraceEnabled()) {
			// The prefixes mark direction in the trace file: input is client-to-server and output
			// is server-to-client.
			System.setIn(new LoggingInputStream(System.in, McpConnectorLogger.INSTANCE::trace, "CLIENT -> SERVER: "));
			
			// Autoflush is on, so each println reaches the wrapped stdout, and its trace, without
			// waiting for a buffer to fill.
			PrintStream fileOutputStream = new PrintStream(new LoggingOutputStream(System.out, McpConnectorLogger.INSTANCE::trace, "SERVER -> CLIENT: "), true);
			System.setOut(fileOutputStream);
		}
		
		McpConnectorEndpointConnectionManager connectionManager = new McpConnectorEndpointConnectionManager();
		McpConnectorEndpointResolver endpointResolver = new McpConnectorEndpointResolver(config, connectionManager);
		// Tool calls go through the resolver, which shares this connection manager, so connections
		// opened by one call can be reused by later calls.
		McpConnectorToolFactory toolFactory = new McpConnectorToolFactory(JSON_MAPPER, config, endpointResolver);
		
		McpSchema.ServerCapabilities serverCapabilities = McpSchema.ServerCapabilities
				.builder()
				.resources(RESOURCES_ENABLED, PROMPTS_ENABLED)
				.prompts(PROMPTS_ENABLED)
				.tools(TOOLS_ENABLED)
				.build();
		
		StdioServerTransportProvider transportProvider = new StdioServerTransportProvider(new JacksonMcpJsonMapper(JSON_MAPPER));
		
		// Tool specifications come from the factory, and no resources or prompts are registered
		// with the server.
		McpServer.async(transportProvider)
			.serverInfo(SERVER_NAME, SERVER_VERSION)
			.capabilities(serverCapabilities)
			.tools(toolFactory.getToolSpecifications())
			.build();	
	}
}
