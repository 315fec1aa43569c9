/*
 * Pairs a tool name with its input as a Gson JsonObject, serialized under "toolName" and "input".
 * Both fields are set once in the constructor and are then only read through the getters.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class PrepareInvokeToolParams {

    @SerializedName("toolName")
    private String toolName;

    @SerializedName("input")
    private JsonObject input;

    public String  getToolName() { return toolName; }
    public JsonObject getInput() { return  input; }

    public PrepareInvokeToolParams(String toolName, JsonObject input ) {
        this.toolName = toolName;
        this.input = input;
    }
}
