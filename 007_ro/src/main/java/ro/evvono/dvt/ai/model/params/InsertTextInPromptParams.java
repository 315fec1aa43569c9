package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Text to be inserted in the chat prompt at its cursor.
 */
public class InsertTextInPromptParams {

	/**
	 * Sent as given under the key "text". No escaping is done here.
	 */
	@SerializedName("text")
	public String text;

	public InsertTextInPromptParams(String text) {
		this.text = text;
	}

}
