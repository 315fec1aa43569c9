package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * Message sent by the Log Viewer client to the Log Viewer server to indicate a selection triggered on the time ruler.
 *
 */
public class LogViewerHandleTimeRulerDoubleClickParams {

  /**
   * The timestamp indicates the selection that has been triggered in the ruler.
   */
  @SerializedName("timestamp")
  private final String timestamp;
  
  /**
   * The location of the log file on the file system.
   */
  @SerializedName("filePath")
  private final String filePath;

/**
 * @param filePath the full path on disk of the file to be indexed
 * @param timestamp timestamp
 */
public LogViewerHandleTimeRulerDoubleClickParams(final String filePath, final String timestamp) {
  // The constructor takes filePath first, while the fields are assigned timestamp first. Callers
  // must pass the path as the first argument.
  this.timestamp = timestamp;
  this.filePath = filePath;
}

/**
 * @return the timestamp
 */
public String getTimestamp() {
  // The timestamp is kept as the raw string from the ruler. Parsing it is up to the receiver.
  return this.timestamp;
}

/**
 * @return the filePath
 */
public String getFilePath() {
  return this.filePath;
}
}
