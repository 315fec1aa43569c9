package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters sent by the Log Viewer client to the server to indicate that the stored content filters for the selected log file should be retrieved and applied.
 *
 */
public class LogViewerHandleContentFiltersParams {

  /**
   * The location of the log file on the file system.
   */
  @SerializedName("filePath")
  private final String filePath;

  /**
   * @param filePath the path of the log file
   */
  public LogViewerHandleContentFiltersParams(final String filePath) {
    // The path identifies which file's stored content filters the server should look up.
    this.filePath = filePath;
  }

  /**
   * @return the filePath
   */
  public String getFilePath() {
    return this.filePath;
  }
}
