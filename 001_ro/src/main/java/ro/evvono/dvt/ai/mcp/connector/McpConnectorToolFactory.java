/*
 * Builds the MCP tools the connector exposes and routes each call to a remote endpoint.
 * getToolSpecifications picks the CLI or IDE tool set by connector type and converts each input
 * schema to MCP form. When nothing else fixes the target, it adds a required project_path, then
 * binds every tool to handleToolCall. A call records the exchange on McpConnector, connects
 * through the endpoint resolver using the call arguments and fills in any configured project path.
 * It then forwards the call through the connection's remote proxy and turns every failure into an
 * error result rather than a failed stream.
 */
package ro.evvono.dvt.ai.mcp.connector;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.modelcontextprotocol.server.McpAsyncServerExchange;
import io.modelcontextprotocol.server.McpServerFeatures.AsyncToolSpecification;
import io.modelcontextprotocol.spec.McpSchema;
import io.modelcontextprotocol.spec.McpSchema.CallToolRequest;
import io.modelcontextprotocol.spec.McpSchema.CallToolResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import reactor.core.publisher.Mono;

import ro.evvono.dvt.ai.mcp.IMcpEndpoint;
import ro.evvono.dvt.ai.model.params.MCPInvokeToolParams;
import ro.evvono.dvt.ai.tools.AITool;
import ro.evvono.dvt.ai.tools.AIToolsRegistry;
import ro.evvono.dvt.ai.tools.SchemaUtils;

import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

@SuppressWarnings("deprecation")
public class McpConnectorToolFactory {
    private static final String REQUIRED_KEY = "required";
    private static final String PROPERTIES_KEY = "properties";
    private static final String PROJECT_PATH_KEY = "project_path";
    /**
     * Turns the argument map into the JsonObject sent to the remote endpoint. Gson instances are
     * thread-safe, so one static copy serves all calls.
     */
    private static final Gson gson = new Gson();
    
    /**
     * The Jackson mapper converts schema nodes to MCP JsonSchema and builds the nodes that are
     * added for project_path.
     */
    private final JsonMapper jsonMapper;
	private final McpConnectorConfig connectorConfig;
	private final McpConnectorEndpointResolver endpointResolver;
    
    
	public McpConnectorToolFactory(JsonMapper jsonMapper, McpConnectorConfig connectorConfig,
			McpConnectorEndpointResolver endpointResolver) {
		super();
		this.jsonMapper = jsonMapper;
		this.connectorConfig = connectorConfig;
		this.endpointResolver = endpointResolver;
    }


    public List<AsyncToolSpecification> getToolSpecifications() {
        var tools = new ArrayList<AsyncToolSpecification>();

		// The empty default means a connector type other than CLI or IDE, null included, exposes
		// no tools.
		List<AITool> allTools = Collections.emptyList();
		if (McpConnectorType.CLI.equals(this.connectorConfig.getConnectorType()))
			allTools = AIToolsRegistry.getCliTools();
		if (McpConnectorType.IDE.equals(this.connectorConfig.getConnectorType()))
			allTools = AIToolsRegistry.getIdeTools();
		
        allTools.forEach(tool -> {
            // The cast assumes the schema root is a JSON object. addProjectPathProperty edits this
            // node in place.
            var objectNode = (ObjectNode) SchemaUtils.INSTANCE.getJsonSchema(tool.getInputSchema()).getSchemaNode();
            // project_path is added only when the config has no project path, no endpoint id and a
            // platform other than code-extension-host. With an endpoint id configured, for
            // example, the schema stays as the tool defines it.
            if (this.connectorConfig.getProjectPath() == null 
            		&& this.connectorConfig.getEndpointId() == null
            		&& !McpConnectorPlatformType.CODE_EXTENSION_HOST.equals(this.connectorConfig.getPlatformType())) {
                addProjectPathProperty(objectNode);
            }

            try {
                var spec = McpSchema.Tool
                        .builder()
                        .name(tool.getName())
                        .description(tool.getDescription())
                        .inputSchema(jsonMapper.convertValue(objectNode, io.modelcontextprotocol.spec.McpSchema.JsonSchema.class))
                        .build();

                tools.add(AsyncToolSpecification
                        .builder()
                        .tool(spec)          
                        .callHandler(this::handleToolCall)
                        .build());
            } catch (Exception e) {
			    // A tool whose schema fails to convert is logged and left out, and the remaining
			    // tools are still registered.
			    McpConnectorLogger.INSTANCE.log("Failed to convert tool to MCP format!", e);
            }
        });

        return tools;
    }

    private Mono<CallToolResult> handleToolCall(McpAsyncServerExchange exchange, CallToolRequest request) {
    	// The exchange is stored as soon as the handler is called, before the deferred body runs
    	// on subscription.
    	McpConnector.INSTANCE.setExchange(exchange);

        // defer postpones the connection until subscription and sends exceptions thrown inside the
        // body to onErrorResume.
        return Mono.defer(() -> {
        	var arguments = request.arguments();
        	McpConnectorEndpointConnectionRecord connectionRecord;
			try {
				connectionRecord = this.endpointResolver.connect(arguments);
			} catch (Exception e) {
	        	McpConnectorLogger.INSTANCE.log(e.getMessage());
				return Mono.just(CallToolResult.builder()
				        .addTextContent(e.getMessage() + System.lineSeparator()+McpConnectorMessages.AGENT_USAGE_INSTRUCTIONS)
				        .isError(true)
				        .build());
			}

        	// A project_path supplied by the caller wins, and the configured path is filled in
        	// only when the argument is absent.
        	if (arguments.get(PROJECT_PATH_KEY) == null && this.connectorConfig.getProjectPath() != null) {
        		arguments.put(PROJECT_PATH_KEY, this.connectorConfig.getProjectPath());
        	}

        	var toolCall = new JsonObject();
        	if (arguments != null)
        		toolCall = gson.toJsonTree(arguments).getAsJsonObject();
        	var endpoint = connectionRecord.getLauncher().getRemoteProxy();

            // The remote call carries the tool name, the arguments as JSON, the progress token and
            // this process's pid cast to int. The endpoint's response text becomes a non-error
            // result.
            return Mono.fromFuture(endpoint.invokeTool(new MCPInvokeToolParams(
                            request.name(),
                            toolCall,
                            request.progressToken(),
                            (int) ProcessHandle.current().pid())))
                    .map(e -> CallToolResult.builder()
                            .addTextContent(e.response)
                            .isError(false)
                            .build());
        }).onErrorResume(e -> {
        	// This catches failures of the remote future and errors thrown in the deferred body,
        	// and reports them with the tool name and cause message.
        	McpConnectorLogger.INSTANCE.log("Error calling "+request.name()+" tool!", e);

            return Mono.just(CallToolResult.builder()
                    .addTextContent("Error while invoking '" + request.name() + "' tool! Cause: " + e.getMessage())
                    .isError(true)
                    .build());
        });
    }

    private void addProjectPathProperty(ObjectNode schemaNode) {
        // Jackson serializes the public fields, so the node becomes
        // {"type":"string","description":...}.
        var projectPathProp = new McpConnectorToolProperty("string", "Absolute path of the project you are working on.");

        var properties = (ObjectNode) schemaNode.get(PROPERTIES_KEY);
        if (properties == null) {
        	// With no properties object, one is created that holds only project_path.
        	schemaNode.set(PROPERTIES_KEY, jsonMapper.createObjectNode().set(PROJECT_PATH_KEY, jsonMapper.valueToTree(projectPathProp)));
        } else {
        	properties.set(PROJECT_PATH_KEY, jsonMapper.valueToTree(projectPathProp));
        }

        var required = (ArrayNode) schemaNode.get(REQUIRED_KEY);
        if (required == null) {
        	// With no required array, one is created that lists only project_path. Otherwise
        	// project_path is appended to the existing array.
        	schemaNode.set(REQUIRED_KEY, jsonMapper.createArrayNode().add(PROJECT_PATH_KEY));
        } else {
        	required.add(PROJECT_PATH_KEY);
        }
    }
}
