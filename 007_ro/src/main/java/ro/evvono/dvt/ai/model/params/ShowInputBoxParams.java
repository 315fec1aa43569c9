/*
 * Carries a title string and a value string, both set by the constructor.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class ShowInputBoxParams {

	@SerializedName("title")
	public String title;

	@SerializedName("value")
	public String value;

	public ShowInputBoxParams(String title, String value) {
		this.title = title;
		this.value = value;
	}
}
