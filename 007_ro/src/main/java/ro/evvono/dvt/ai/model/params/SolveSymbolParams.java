package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Symbol query whose matches are expanded to code.
 */
public class SolveSymbolParams {

	/**
	 * Sent under symbolQuery, the same JSON name SSSymbolParams uses.
	 */
	@SerializedName("symbolQuery")
	public String symbolQuery;

	public SolveSymbolParams(String symbolQuery) {
		this.symbolQuery = symbolQuery;
	}

}
