package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.logviewer.LogViewerFullIndexState;

/**
 * The parameters sent by the LSP server to the LV client when the full index operation state needs to be updated.
 *
 */
public class LogViewerUpdateFullIndexParams {
  
  /**
   * The location of the log file on the file system.
   */
  @SerializedName("filePath")
  private final String filePath;
  
  /**
   * indicates if the full indexing operation is available (is not already performed)
   */
  @SerializedName("fullIndexOpAvail")
  private final Boolean fullIndexOpAvail;

  /**
   * @param filePath 
   * @param state 
   */
  public LogViewerUpdateFullIndexParams(String filePath, final LogViewerFullIndexState state) {
    this.filePath = filePath;
    // The state is read once here. Later changes to the state object do not update this message,
    // and a null state throws.
    this.fullIndexOpAvail = state.isOpAvail();
  }

  /**
   * @return the filePath
   */
  public String getFilePath() {
    return this.filePath;
  }

  /**
   * @return the fullIndexOpAvail
   */
  public Boolean getFullIndexOpAvail() {
    return this.fullIndexOpAvail;
  }
}
