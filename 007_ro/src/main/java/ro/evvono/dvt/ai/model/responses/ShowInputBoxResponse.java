package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Text the user entered, null when the input box was cancelled.
 */
public class ShowInputBoxResponse {

	/**
	 * Null marks a cancel, so an empty string is a real, empty answer.
	 */
	@SerializedName("value")
	public String value;

	public ShowInputBoxResponse() {
	}

}
