/*
 * Wraps a list of Tool objects that Gson serializes under "tools"; the private field has no
 * getter, so it is read through reflection.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.Tool;

public class GetMCPToolsResponse {

    @SerializedName("tools")
    private List<Tool> tools;

    public GetMCPToolsResponse(List<Tool> tools) {
        this.tools = tools;
    }
}
