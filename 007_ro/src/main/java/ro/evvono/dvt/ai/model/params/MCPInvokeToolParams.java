/*
 * Adds a progress token and a connector process id to the base class's tool name and input; the
 * constructor sets both.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class MCPInvokeToolParams extends InvokeToolParamsBase {
	
    public MCPInvokeToolParams(String toolName, JsonObject input, Object progressToken, Integer connectorPid) {
		super(toolName, input);
		this.progressToken = progressToken;
		this.connectorPid = connectorPid;		
	}

	/**
	 * Because this field is typed as Object, Gson serializes it by the runtime type of the value
	 * passed in, such as a string or a number.
	 */
	@SerializedName("progressToken")
    private Object progressToken;
	
	@SerializedName("connectorPid")
    private Integer connectorPid;  // Process ID of the connector

	public Object getProgressToken() {
		return progressToken;
	}

	public Integer getConnectorPid() {
		return connectorPid;
	}
}
