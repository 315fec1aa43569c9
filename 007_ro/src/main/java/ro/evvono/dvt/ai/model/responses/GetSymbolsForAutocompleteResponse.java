package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Symbol names completing the query.
 */
public class GetSymbolsForAutocompleteResponse {

	@SerializedName("symbolNames")
	public List<String> symbolNames;

	/**
	 * Gson fills symbolNames; when the field is absent it stays null, not empty.
	 */
	public GetSymbolsForAutocompleteResponse() {
	}

}
