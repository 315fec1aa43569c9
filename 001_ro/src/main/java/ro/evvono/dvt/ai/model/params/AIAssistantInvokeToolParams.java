package ro.evvono.dvt.ai.model.params;

import com.google.gson.JsonObject;

/**
 * Parameters used when invoking an internal AI assistant tool.
 * Extends InvokeToolParamsBase to provide tool name and input.
 */
public class AIAssistantInvokeToolParams extends InvokeToolParamsBase {

    /**
     * Tool name and input are stored by the base class, so this type adds no fields of its own.
     */
    public AIAssistantInvokeToolParams(String toolName, JsonObject input) {
        super(toolName, input);
    }

}
