/*
 * Base class for tool-invocation parameters that holds a tool name and a JSON object of input.
 * Subclasses must pass both values to the protected constructor, and the private fields are read
 * only through getters.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public abstract class InvokeToolParamsBase {
	
	@SerializedName("toolName")
    private String toolName;

    public String getToolName() {
		return toolName;
	}

	public JsonObject getInput() {
		return input;
	}

	@SerializedName("input")
    private JsonObject input;
    
    protected InvokeToolParamsBase(String toolName, JsonObject input) {
    	this.toolName = toolName;
        this.input = input;
    }    
}
