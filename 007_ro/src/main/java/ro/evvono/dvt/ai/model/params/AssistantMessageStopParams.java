/*
 * Identifies a session and a target, with sessionTarget written under the JSON key "target".
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class AssistantMessageStopParams {
	
	@SerializedName("sessionId")
	public long sessionId;
	
	@SerializedName("target")
	public String sessionTarget;
}
