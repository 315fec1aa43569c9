package ro.evvono.dvt.logViewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * This type is used to request that a log file should be closed.
 */
public class LogViewerCloseFileParams {
	/**
	 * The path to the file
	 */
	@SerializedName("filePath")
	private final String filePath;

	/**
	 * The path is stored as given and serialized under the key "filePath".
	 */
	public LogViewerCloseFileParams(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() { return filePath; }
}
