package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * Defines the status and the message that will be displayed in the filter text box (on the Log Viewer Web UI) to suggest to the user whether the filter is
 * valid or not.
 *
 */
public class LogViewerFilterStatus {
  /**
   * Status of a valid filter, without any message
   */
  public static final LogViewerFilterStatus VALID = new LogViewerFilterStatus(true, null, null);
  
  /**
   * This status is displayed in case there is a filter, but it wasn't tried yet to find the matches
   */
  public static final LogViewerFilterStatus DEFAULT = new LogViewerFilterStatus(false, "The query will be applied on all the log entries attributes.",
      LogViewerStatusMessageType.INFO);
  
  /**
   * The field is sent as "isValid" so the client sees a boolean key, not a getter-style name.
   */
  @SerializedName("isValid")
  private boolean valid;
  
  @SerializedName("message")
  private final String message;
  
  @SerializedName("messageType")
  private final String messageType;

  /**
   * @param valid
   * @param message
   * @param messageType
   */
  public LogViewerFilterStatus(final boolean valid, final String message, final LogViewerStatusMessageType messageType) {
    this.valid = valid;
    this.message = message;
    // The enum is flattened to its toString text because the client expects a plain string. A null
    // type stays null, as in VALID, which carries neither message nor type.
    this.messageType = messageType != null ? messageType.toString() : null;
  }

}
