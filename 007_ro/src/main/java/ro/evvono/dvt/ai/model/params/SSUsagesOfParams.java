package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Usages of a symbol (of the element at the cursor when symbolName is empty): at most
 * maxNumberOfUsages, each with surroundingLines lines around it.
 */
public class SSUsagesOfParams {

	/**
	 * Left empty, it asks for usages of the element at the cursor instead of a named symbol.
	 */
	@SerializedName("symbolName")
	public String symbolName;

	@SerializedName("maxNumberOfUsages")
	public int maxNumberOfUsages;

	@SerializedName("surroundingLines")
	public int surroundingLines;

	public SSUsagesOfParams(String symbolName, int maxNumberOfUsages, int surroundingLines) {
		this.symbolName = symbolName;
		this.maxNumberOfUsages = maxNumberOfUsages;
		this.surroundingLines = surroundingLines;
	}

}
