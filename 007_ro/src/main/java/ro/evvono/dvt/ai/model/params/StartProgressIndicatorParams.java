package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Message shown while the progress indicator runs.
 */
public class StartProgressIndicatorParams {

	@SerializedName("message")
	public String message;

	/**
	 * Kept as given; a null message is left out of the JSON by Gson's defaults.
	 */
	public StartProgressIndicatorParams(String message) {
		this.message = message;
	}

}
