/*
 * Wraps one problem message for a blueprint lookup request, serialized by Gson under the key
 * problemMessage.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class GetBlueprintsForProblemParams {

	@SerializedName("problemMessage")
	public String problemMessage;

	public GetBlueprintsForProblemParams(String problemMessage) {
		this.problemMessage = problemMessage;
	}
	
}
