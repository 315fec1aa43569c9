package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Names the setting whose value is asked for.
 */
public class GetSettingValueParams {

	/**
	 * The setting is named by its id, under the key "settingId".
	 */
	@SerializedName("settingId")
	public String settingId;

	public GetSettingValueParams(String settingId) {
		this.settingId = settingId;
	}

}
