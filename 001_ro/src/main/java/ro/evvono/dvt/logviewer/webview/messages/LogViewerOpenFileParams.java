package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * The parameters passed to handleOpenLogFile request.
 *
 */
public class LogViewerOpenFileParams {

  /**
   * The location of the log file on the file system.
   */
  @SerializedName("filePath")
  private final String filePath;

  /**
   * @param filePath
   */
  public LogViewerOpenFileParams(final String filePath) {
    // The path is passed through unchanged to the open-file request handler.
    this.filePath = filePath;
  }

  /**
   * @return the filePath
   */
  public String getFilePath() {
    return this.filePath;
  }
}
