package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Language models offered by GitHub Copilot.
 */
public class CopilotModelsResponse {

	@SerializedName("models")
	public List<String> models;

	/**
	 * Gson fills models; it stays null, not empty, when the reply lacks the field.
	 */
	public CopilotModelsResponse() {
	}

}
