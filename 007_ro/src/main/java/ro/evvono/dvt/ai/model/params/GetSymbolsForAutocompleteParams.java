package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * The symbol query typed so far, completed from the project's symbols.
 */
public class GetSymbolsForAutocompleteParams {

	/**
	 * The partial text typed so far, sent under the key "symbolQuery".
	 */
	@SerializedName("symbolQuery")
	public String symbolQuery;

	public GetSymbolsForAutocompleteParams(String symbolQuery) {
		this.symbolQuery = symbolQuery;
	}

}
