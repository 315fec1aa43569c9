/*
 * Holds only a session id, which the constructor sets.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class AssistantMessageStreamCancelParams {

	@SerializedName("sessionId")
	public long sessionId;

	public AssistantMessageStreamCancelParams(long sessionId) {
		super();
		this.sessionId = sessionId;
	}
}
