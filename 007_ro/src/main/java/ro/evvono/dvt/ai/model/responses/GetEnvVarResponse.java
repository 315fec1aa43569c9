package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Value of the asked environment variable, null when it is not set.
 */
public class GetEnvVarResponse {

	@SerializedName("value")
	public String value;

	/**
	 * A null value, meaning an unset variable, is omitted from the JSON by Gson's defaults.
	 */
	public GetEnvVarResponse(String value) {
		this.value = value;
	}

}
