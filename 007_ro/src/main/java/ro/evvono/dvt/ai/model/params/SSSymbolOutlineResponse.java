package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.OutlineResult;

/**
 * Outlines of the symbols matching an SSSymbolOutlineParams query.
 */
public class SSSymbolOutlineResponse {

	@SerializedName("results")
	public List<OutlineResult> results;

	/**
	 * Gson builds the object through this constructor; results stays null when the reply has no
	 * such field.
	 */
	public SSSymbolOutlineResponse() {
	}

}
