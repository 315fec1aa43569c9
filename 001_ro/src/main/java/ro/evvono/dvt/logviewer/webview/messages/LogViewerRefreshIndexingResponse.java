package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * Indicates if the existing indexing can be reused
 *
 */
public class LogViewerRefreshIndexingResponse {
  
  @SerializedName("canReuseIndexing")
  private final Boolean canReuseIndexing;

  /**
   * @param canReuseIndexing
   */
  public LogViewerRefreshIndexingResponse(final Boolean canReuseIndexing) {
    // The Boolean may be null, so callers that unbox it must handle a missing answer.
    this.canReuseIndexing = canReuseIndexing;
  }

  /**
   * @return the canReuseIndexing
   */
  public Boolean getCanReuseIndexing() {
    return this.canReuseIndexing;
  }
}
