/*
 * Describes a new session by type, blueprint name, session and slot ids, user message and target.
 * The three constructors set nothing, only the type, or the type and blueprint name, and the
 * remaining fields are left for direct assignment.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class StartNewSessionParams {

	@SerializedName("type")
	public String type;
	@SerializedName("blueprintName")
	public String blueprintName;
	@SerializedName("sessionId")
	public long sessionId;
	@SerializedName("slotId")
	public long slotId;
	@SerializedName("userMessage")
	public String userMessage;
	@SerializedName("target")
	public String target;

	public StartNewSessionParams() {

	}

	public StartNewSessionParams(String type) {
		this.type = type;
	}

	public StartNewSessionParams(String type, String blueprintName) {
		this.type = type;
		this.blueprintName = blueprintName;
	}
}
