package ro.evvono.dvt.ai.model.params;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Base class for parameters to be sent for tool invoke requests.
 * Contains the tool name and input parameters as a JsonObject.
 */
public abstract class InvokeToolParamsBase {

    /**
     * These keys are shared by every tool invoke payload, both internal and MCP.
     */
    @SerializedName("toolName")
    private String toolName;
    @SerializedName("input")
    private JsonObject input;

    public String getToolName() {
        return toolName;
    }

    public JsonObject getInput() {
        return input;
    }

    /**
     * Protected so only concrete invoke parameter types can be built.
     */
    protected InvokeToolParamsBase(String toolName, JsonObject input) {
        this.toolName = toolName;
        this.input = input;
    }

}
