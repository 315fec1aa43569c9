package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters sent from the LSP server to the LV client, to indicate that the hyperlinks should be refreshed.
 *
 */
public class LogViewerUpdateHyperlinksParams {

  /**
   * The location of the log file on the file system.
   */
  @SerializedName("filePath")
  private final String filePath;

  /**
   * @param filePath
   */
  public LogViewerUpdateHyperlinksParams(final String filePath) {
    // Only the path is sent. The client decides how to refresh its hyperlinks for that file.
    this.filePath = filePath;
  }

  /**
   * @return the filePath
   */
  public String getFilePath() {
    return this.filePath;
  }

}
