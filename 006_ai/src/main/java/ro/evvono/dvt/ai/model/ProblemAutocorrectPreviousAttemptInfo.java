/*
 * Pairs the response text and error message of a previous attempt. There are no getters, so only
 * Gson serialization reads the two fields.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class ProblemAutocorrectPreviousAttemptInfo {
	@SerializedName("modelResponse")
	private String modelResponse;
	
	@SerializedName("errorMessage")
	private String errorMessage;

	public ProblemAutocorrectPreviousAttemptInfo(String modelResponse, String errorMessage) {
		this.modelResponse = modelResponse;
		this.errorMessage = errorMessage;
	}
	
}
