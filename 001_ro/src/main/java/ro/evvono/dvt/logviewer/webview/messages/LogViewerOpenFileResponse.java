package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 *
 * LogViewerOpenFileResponse contains a boolean flag and error message (if is the case) initialize the log viewer ui
 *
 */
public class LogViewerOpenFileResponse {
  
  @SerializedName("success")
  private final boolean success;

  @SerializedName("errorMessage")
  private final String errorMessage;
  
  /**
   * The constructor is private, so responses can only come from the three factories, which keep
   * success and errorMessage consistent.
   */
  private LogViewerOpenFileResponse(final boolean success, final String errorMessage) {
    this.success = success;
    this.errorMessage = errorMessage;
  }

  /**
   * Creates a LogViewerOpenFileResponse to indicate if the server was initialized.
   * 
   * @return 
   */
  public static LogViewerOpenFileResponse createSuccess() {
    // Success always carries a null error message.
    return new LogViewerOpenFileResponse(true, null);
  }

  /**
   * Creates a {@link LogViewerOpenFileResponse} to indicate an init error 
   * 
   * @return 
   */
  public static LogViewerOpenFileResponse createInitError() {
    // Both failure factories set success false with a fixed user-facing text. Only the message
    // distinguishes an init error from a closed file.
    return new LogViewerOpenFileResponse(false,"Error while initializing the Log Viewer!");
  }
  
  /**
   * Creates a {@link LogViewerOpenFileResponse} to indicate that a file is closed
   * 
   * @return 
   */
  public static LogViewerOpenFileResponse createFileClosed() {
    return new LogViewerOpenFileResponse(false,"File is closed!");
  }

}
