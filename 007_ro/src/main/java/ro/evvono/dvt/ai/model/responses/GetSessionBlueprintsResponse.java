package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.SessionBlueprint;

/**
 * Blueprints a new session can start from.
 */
public class GetSessionBlueprintsResponse {

	@SerializedName("blueprints")
	public List<SessionBlueprint> blueprints;

	/**
	 * Gson fills blueprints; it stays null, not empty, when the field is absent.
	 */
	public GetSessionBlueprintsResponse() {
	}

}
