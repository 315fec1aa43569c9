package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Symbol query whose declaring files are asked for.
 */
public class SSSymbolFilenameParams {

	/**
	 * Sent under symbolName; a null name is omitted under Gson's default settings.
	 */
	@SerializedName("symbolName")
	public String symbolName;

	public SSSymbolFilenameParams(String symbolName) {
		this.symbolName = symbolName;
	}

}
