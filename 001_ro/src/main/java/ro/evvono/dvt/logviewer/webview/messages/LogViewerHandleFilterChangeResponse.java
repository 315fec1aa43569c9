package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * Response sent by the Log Viewer server after processing the filter triggered by the Log Viewer client.
 * 
 *
 */
public class LogViewerHandleFilterChangeResponse {
  
  @SerializedName("filterStatus")
  private final LogViewerFilterStatus filterStatus;
  
  /**
   * An Integer, so a null count can be sent, for example alongside a status that reports no
   * computed result.
   */
  @SerializedName("resultsNumber")
  private final Integer resultsNumber;

  /**
   * @param filterStatus
   * @param resultsNumber
   */
  public LogViewerHandleFilterChangeResponse(final LogViewerFilterStatus filterStatus, final Integer resultsNumber) {
    // The status is held by reference, so passing the shared VALID or DEFAULT constant sends that
    // same object.
    this.filterStatus = filterStatus;
    this.resultsNumber = resultsNumber;
  }

  /**
   * @return the filterStatus
   */
  public LogViewerFilterStatus getFilterStatus() {
    return this.filterStatus;
  }

  /**
   * @return the resultsNumber
   */
  public Integer getResultsNumber() {
    return this.resultsNumber;
  }
}
