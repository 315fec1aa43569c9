package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Languages of the active editor or project.
 */
public class SSLanguageResponse {

	@SerializedName("languages")
	public List<String> languages;

	/**
	 * Gson fills languages; an absent field leaves the list null.
	 */
	public SSLanguageResponse() {
	}

}
