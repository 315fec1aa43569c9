/*
 * Holds the same tool name and JSON input as InvokeToolParamsBase but does not extend it, so it
 * cannot be passed where that base type is expected.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class PrepareInvokeToolParams {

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
    
    public PrepareInvokeToolParams(String toolName, JsonObject input) {
    	this.toolName = toolName;
        this.input = input;
    }  
}
