/*
 * Session start request with a type, blueprint name, two ids, a user message and a target, each
 * serialized under its field name.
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
	@SerializedName("messageId")
	public long messageId;
	@SerializedName("userMessage")
	public String userMessage;
	@SerializedName("target")
	public String target;

	/**
	 * Fields left unset stay null for strings and 0 for the two long ids. By default Gson omits
	 * null fields but still writes the longs.
	 */
	public StartNewSessionParams() { }

	public StartNewSessionParams(String type) {
		this.type = type;
	} 
	
	public StartNewSessionParams(String type, String blueprintName) {
		this.type = type;
		this.blueprintName = blueprintName;
	}

}
