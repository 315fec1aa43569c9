package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * A setting and its new value; the value keeps the JSON type it was sent with (boolean, string
 * or array).
 */
public class ModifySettingValueParams {

	@SerializedName("settingId")
	public String settingId;

	/**
	 * Declared as Object so Gson writes whatever is stored: a Boolean, a String or a List keeps
	 * its JSON type.
	 */
	@SerializedName("value")
	public Object value;

	public ModifySettingValueParams(String settingId, Object value) {
		this.settingId = settingId;
		this.value = value;
	}

	public String getSettingId() {
		return settingId;
	}

}
