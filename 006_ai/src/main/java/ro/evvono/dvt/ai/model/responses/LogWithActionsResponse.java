/*
 * Response holding a single action string, read and written under the key action.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class LogWithActionsResponse {
	@SerializedName("action")
	public String action;

	public LogWithActionsResponse(String action) {
		this.action = action;
	}
	
}
