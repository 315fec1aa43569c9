/*
 * Maps control-message names to handlers and runs the one a request names. The static block
 * registers a single McpEndpointStopControlMessage.
 */
package ro.evvono.dvt.ai.mcp;

import java.util.HashMap;
import java.util.Map;

public enum McpEndpointControlMessageRegistry {
    INSTANCE;
    
    private static final Map<String,IMcpEndpointControlMessage> messages = new HashMap<>();

    static {
        INSTANCE.register(new McpEndpointStopControlMessage());
    }

    private void register(IMcpEndpointControlMessage message) {
        // A second message with the same name would replace the first.
        messages.put(message.getName(), message);
    }


    public String execute(String messageName) throws Exception {
        IMcpEndpointControlMessage message = messages.get(messageName);
        // An unknown name throws, and McpCliEndpointManager turns that into an empty reply.
        if (message == null) {
            throw new Exception("Unknown command: " + messageName);
        }
        return message.run();
    }
}
