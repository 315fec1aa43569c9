/*
 * Tool-invocation parameters that add nothing to the base class's tool name and JSON input.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.JsonObject;

public class AIAssistantInvokeToolParams extends InvokeToolParamsBase {
	
    public AIAssistantInvokeToolParams(String toolName, JsonObject input) {
		super(toolName, input);
	}
}
