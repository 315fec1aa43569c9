/*
 * Holds a session id, a slot, and a target that the Java field sessionTarget writes under the JSON
 * key "target".
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.SlotInfo;

public class AssistantMessageStartParams {
	
	@SerializedName("sessionId")
	public long sessionId;

	@SerializedName("target")
	public String sessionTarget;

	@SerializedName("slot")
	public SlotInfo slot;
}
