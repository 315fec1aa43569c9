/*
 * Holds one piece of content tagged with its session id, slot id and target, with sessionTarget
 * written under the key "target".
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class AssistantMessageStreamParams {

	@SerializedName("sessionId")
	public long sessionId;

	@SerializedName("slotId")
	public long slotId;

	@SerializedName("content")
	public String content;

	@SerializedName("target")
	public String sessionTarget;
}
