/*
 * Holds one JSON schema property, a type and a description. The tool factory turns it into the
 * project_path entry through Jackson.
 */
package ro.evvono.dvt.ai.mcp.connector;

import com.google.gson.annotations.SerializedName;

class McpConnectorToolProperty {
    @SerializedName("type")
    public String type;

    @SerializedName("description")
    public String description;

    public McpConnectorToolProperty(String type, String description) {
        this.type = type;
        this.description = description;
    }
}
