package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Value of the asked setting, null when it has none.
 */
public class GetSettingValueResponse {

	/**
	 * Object, so Gson reads booleans, strings, numbers as Double, and arrays as lists.
	 */
	@SerializedName("value")
	public Object value;

	public GetSettingValueResponse() {
	}

}
