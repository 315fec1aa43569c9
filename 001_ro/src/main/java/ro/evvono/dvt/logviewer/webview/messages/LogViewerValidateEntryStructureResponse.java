package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * The response of validate entry structure. If the validation fail, this response contains the error message
 *
 */
public class LogViewerValidateEntryStructureResponse {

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
   * @param valid
   * @param errorMessage
   */
  public LogViewerValidateEntryStructureResponse(final boolean valid, final String errorMessage) {
    // Callers are expected to give a null message when valid is true, as createValid does.
    this.valid = valid;
    this.errorMessage = errorMessage;
  }

  /**
   * @return the valid
   */
  public boolean isValid() {
    return this.valid;
  }

  /**
   * @return the errorMessage
   */
  public String getErrorMessage() {
    return this.errorMessage;
  }

  /**
   * A valid result always has a null error message.
   */
  public static LogViewerValidateEntryStructureResponse createValid() {
    return new LogViewerValidateEntryStructureResponse(true, null);
  }
}
