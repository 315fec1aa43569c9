package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * The response of validate index location
 * 
 */
public class LogViewerValidateIndexingLocationResponse {

  /**
   * is valid flag
   */
  @SerializedName("isValid")
  private final boolean valid;

  /**
   * an error message if validation fail.
   */
  @SerializedName("errorMessage")
  private final String errorMessage;

  /**
   * Create a new {@link LogViewerValidateIndexingLocationResponse}
   * 
   * @param valid
   * @param errorMessage
   */
  private LogViewerValidateIndexingLocationResponse(final boolean valid, final String errorMessage) {
    // The constructor is private, so every instance comes from createValid or createInvalid.
    this.valid = valid;
    this.errorMessage = errorMessage;
  }

  /**
   * Return the error message
   * 
   * @return
   */
  public String getErrorMessage() {
    return this.errorMessage;
  }

  /**
   * Creates a {@link LogViewerValidateIndexingLocationResponse} with ok status and null error message
   * 
   * @return
   */
  public static LogViewerValidateIndexingLocationResponse createValid() {
    // Valid responses never carry a message.
    return new LogViewerValidateIndexingLocationResponse(true, null);
  }

  /**
   * Creates a {@link LogViewerValidateIndexingLocationResponse} with invalid status and an error message
   * 
   * @param message
   * @return
   */
  public static LogViewerValidateIndexingLocationResponse createInvalid(final String message) {
    // The message is passed through unchanged, and a null message is not rejected.
    return new LogViewerValidateIndexingLocationResponse(false, message);
  }
}
