package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Files declaring the symbols matching the query.
 */
public class SSSymbolFilenameResponse {

	@SerializedName("fileNames")
	public List<String> fileNames;

	/**
	 * Gson fills fileNames; the list stays null when the field is absent.
	 */
	public SSSymbolFilenameResponse() {
	}

}
