package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * The message contains the parameters that are sent by the Log Viewer client (through LSP communication) to the Log Viewer server to obtain the entry
 * structure configuration.
 *
 */
public class LogViewerGetEntryStructuresParams {

  /**
   * The location of the log file on the file system
   */
  @SerializedName("filePath")
  private final String filePath;

  /**
   * @param filePath
   */
  public LogViewerGetEntryStructuresParams(final String filePath) {
    // The path is not checked or normalized here. The server gets exactly the string the client
    // sent.
    this.filePath = filePath;
  }

  /**
   * @return the filePath
   */
  public String getFilePath() {
    return this.filePath;
  }
}
