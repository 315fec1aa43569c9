package ro.evvono.dvt.ai;

import com.google.gson.annotations.SerializedName;

/**
 * Stores the connection info.
 */
class AIConnectionInfo {
	/** the url to connect to */
	@SerializedName("hostWsUrl")
	public String hostWsUrl;
	
	/** the url to chat with */
	@SerializedName("chatUrl")
	public String chatUrl;
}
