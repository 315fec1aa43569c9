package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * This represents indicates if the full indexing was performed or not.
 *
 */
public class LogViewerFullIndexing {
  
  /**
   * A Boolean, not a boolean, so a null success is possible. Unboxing it in callers such as
   * isSuccess would then throw.
   */
  @SerializedName("success")
  private final Boolean success;
  
  @SerializedName("message")
  private final String message;

  /**
   * @param success
   * @param message
   */
  public LogViewerFullIndexing(final Boolean success, final String message) {
    this.success = success;
    this.message = message;
  }

  public Boolean getSuccess() {
    return this.success;
  }
  
  
}
