package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters sent by the LSP server to the LV client to indicate whether the content filter feature should be enabled.
 *
 */
public class LogViewerSetContentFiltersParams {

  /**
   * The location of the log file on the file system.
   */
  @SerializedName("filePath")
  private final String filePath;
  
  /**
   * indicates if the content filters are enabled
   */
  @SerializedName("contentFiltersEnabled")
  private final boolean contentFiltersEnabled;

  /**
   * @param filePath
   * @param contentFiltersEnabled
   */
  public LogViewerSetContentFiltersParams(final String filePath, final boolean contentFiltersEnabled) {
    // The file path scopes the enable flag to one log file. The client applies it only to the view
    // showing that file.
    this.filePath = filePath;
    this.contentFiltersEnabled = contentFiltersEnabled;
  }

  /**
   * @return the filePath
   */
  public String getFilePath() {
    return this.filePath;
  }

  /**
   * @return the contentFiltersEnabled
   */
  public boolean isContentFiltersEnabled() {
    return this.contentFiltersEnabled;
  }

}
