package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Symbol query and the most matches to return.
 */
public class SSSymbolParams {

	@SerializedName("symbolQuery")
	public String symbolQuery;

	/**
	 * Always sent as an int; it caps how many matches come back.
	 */
	@SerializedName("maxNumberOfSymbols")
	public int maxNumberOfSymbols;

	public SSSymbolParams(String symbolQuery, int maxNumberOfSymbols) {
		this.symbolQuery = symbolQuery;
		this.maxNumberOfSymbols = maxNumberOfSymbols;
	}

}
