/*
 * Response listing blueprint names under the JSON key blueprintNames. The field stays null when
 * the key is absent.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetBlueprintsForProblemResponse {

	@SerializedName("blueprintNames")
	public List<String> blueprintNames;
	
}
