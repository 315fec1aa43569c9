package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class DiagramQuickSearchResponse {

	/** Instructions used to update diagram quick search */
	@SerializedName("instructions")
	private JsonArray instructions;

	/** Current match */
	@SerializedName("currentMatch")
	private int currentMatch;

	/** Total number of matches */
	@SerializedName("totalMatches")
	private int totalMatches;

	/**
	 * The instructions update the search view, with the current match shown against the total.
	 */
	public DiagramQuickSearchResponse(JsonArray instructions, int currentMatch, int totalMatches) {
		this.instructions = instructions;
		this.currentMatch = currentMatch;
		this.totalMatches = totalMatches;
	}
}
