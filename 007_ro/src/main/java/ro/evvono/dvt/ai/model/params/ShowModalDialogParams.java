/*
 * Carries a title, a message and a list of action labels. The list is stored as passed, so Gson
 * writes the actions in the caller's order.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShowModalDialogParams {

	@SerializedName("title")
	public String title;

	@SerializedName("message")
	public String message;

	@SerializedName("actions")
	public List<String> actions;

	public ShowModalDialogParams(String title, String message, List<String> actions) {
		this.title = title;
		this.message = message;
		this.actions = actions;
	}
}
