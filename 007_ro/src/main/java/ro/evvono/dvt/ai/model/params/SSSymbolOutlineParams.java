package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Symbol query whose outline is asked for.
 */
public class SSSymbolOutlineParams {

	/**
	 * Sent under symbolName; a null name is omitted under Gson's default settings.
	 */
	@SerializedName("symbolName")
	public String symbolName;

	public SSSymbolOutlineParams(String symbolName) {
		this.symbolName = symbolName;
	}

}
