package ro.evvono.dvt.ai.model.params;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Parameters for invoking a tool through MCP.
 * Includes tool name, input, progress token, and connector PID.
 */
public class MCPInvokeToolParams extends InvokeToolParamsBase {

    /**
     * Declared as Object so that any JSON value the caller supplies can be passed through as the
     * token.
     */
    @SerializedName("progressToken")
    private Object progressToken;
    /**
     * Integer rather than int, so a missing pid can stay null.
     */
    @SerializedName("connectorPid")
    private Integer connectorPid;

    public Object getProgressToken() {
        return progressToken;
    }

    public Integer getConnectorPid() {
        return connectorPid;
    }

    public MCPInvokeToolParams(String toolName, JsonObject input, Object progressToken, Integer connectorPid) {
        super(toolName, input);
        this.progressToken = progressToken;
        this.connectorPid = connectorPid;
    }

}
