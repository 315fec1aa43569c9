package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters sent by the Log Viewer client to the Log Viewer server to indicate that specific log file needs to be re-indexed.
 *
 */
public class LogViewerRefreshIndexingParams {

  /**
   * The location of the log file on the file system.
   */
  @SerializedName("filePath")
  private final String filePath;

  /**
   * indicates if the Full Indexing mode needs to be enforced. if full indexing is not enforced, then it will be checked if the index can be reused
   */
  @SerializedName("enforceFullIndexing")
  private final boolean enforceFullIndexing;

  /**
   * indicates if the the Log Viewer reindexing triggered this refresh and should check if the simulator auto-detection should be used for this file (e.g. if the
   * simulator name is not already configured in the preferences page) 
   */
  @SerializedName("handleSimulatorAutoDetection")
  private final boolean handleSimulatorAutoDetection;

/**
 * @param filePath
 * @param enforceFullIndexing
 * @param handleSimulatorAutoDetection
 */
  public LogViewerRefreshIndexingParams(final String filePath, final boolean enforceFullIndexing, final boolean handleSimulatorAutoDetection) {
    // When enforceFullIndexing is false, the server may reuse an existing index instead of
    // rebuilding it. When it is true, the old index is ignored.
    this.filePath = filePath;
    this.enforceFullIndexing = enforceFullIndexing;
    // This flag only requests the auto-detection check. Whether detection runs depends on the
    // simulator preferences on the server.
    this.handleSimulatorAutoDetection = handleSimulatorAutoDetection;
  }

  /**
   * @return the filePath
   */
  public String getFilePath() {
    return this.filePath;
  }

  /**
   * @return the enforceFullIndexing
   */
  public boolean isEnforceFullIndexing() {
    return this.enforceFullIndexing;
  }

  /**
   * @return the handleSimulatorAutoDetection
   */
  public boolean isHandleSimulatorAutoDetection() {
    return this.handleSimulatorAutoDetection;
  }
  
  
}
