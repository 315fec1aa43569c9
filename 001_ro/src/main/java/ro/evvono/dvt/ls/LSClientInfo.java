/*
 * Holds a client's process id, user, host and application name in final fields; toJson serialises
 * them through the shared Gson instance using the short JSON keys given by @SerializedName.
 */
package ro.evvono.dvt.ls;

import com.google.gson.annotations.SerializedName;

public class LSClientInfo {

	@SerializedName("pid")
	public final Integer processId;

	@SerializedName("user")
	public final String userName;

	@SerializedName("host")
	public final String hostName;

	@SerializedName("appName")
	public final String appName;

	public LSClientInfo(Integer processId, String userName, String hostName, String appName) {
		this.processId = processId;
		this.userName = userName;
		this.appName = appName;
		this.hostName = hostName;
	}

	public String toJson() {
		return JSONConverter.INSTANCE.getGson().toJson(this);
	}

}
