/*
 * Wraps a list of Tool objects under the key tools; the private field has no getter.
 */
package ro.evvono.dvt.ai.model.responses;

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
