/*
 * Holds a public list of Tool objects that Gson serializes under "tools"; the constructor keeps
 * the given list reference.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.Tool;

public class GetToolsResponse {

    @SerializedName("tools")
    public List<Tool> tools;

    public GetToolsResponse(List<Tool> tools) {
        this.tools = tools;
    }
}
