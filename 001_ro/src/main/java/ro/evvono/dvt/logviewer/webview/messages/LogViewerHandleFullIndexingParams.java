package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * The parameters used to call the full indexing from the Log Viewer client.
 *
 */
public class LogViewerHandleFullIndexingParams {

  /**
   * the file path
   */
  @SerializedName("filePath")
  private final String filePath;

  /**
   * @param filePath
   */
  public LogViewerHandleFullIndexingParams(final String filePath) {
    // This is the only input for full indexing. The file is named by its path string.
    this.filePath = filePath;
  }

  /**
   * @return the filePath
   */
  public String getFilePath() {
    return this.filePath;
  }
}
