package ro.evvono.dvt.logViewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * This type is used to validate a location string.
 */
public class LogViewerValidateIndexingLocationParams {
	/**
	 * The location string to be validated.
	 */
	@SerializedName("location")
	private final String location;

	/**
	 * The value is stored as given and serialized under the key "location".
	 */
	public LogViewerValidateIndexingLocationParams(String location) {
		this.location = location;
	}

	public String getLocation() { return location; }
}
