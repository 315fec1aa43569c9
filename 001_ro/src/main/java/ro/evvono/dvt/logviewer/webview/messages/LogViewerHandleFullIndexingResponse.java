package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * The response received about the status of Full Indexing operation.
 *
 */
public class LogViewerHandleFullIndexingResponse {

  /**
   * indicates if the full indexing has been enforced or not.
   */
  @SerializedName("logViewerFullIndexing")
  private final LogViewerFullIndexing logViewerFullIndexing;

  /**
   * @param logViewerFullIndexing
   */
  public LogViewerHandleFullIndexingResponse(final LogViewerFullIndexing logViewerFullIndexing) {
    // A null indexing object is accepted here, but isSuccess would then throw a
    // NullPointerException.
    this.logViewerFullIndexing = logViewerFullIndexing;
  }

  /**
   * Instantiates a new {@link LogViewerHandleFullIndexingResponse} using the enforced {@link LogViewerFullIndexing}
   * .
   * 
   * @return {@link LogViewerHandleFullIndexingResponse}
   */
  public static LogViewerHandleFullIndexingResponse createEnforced() {
    // Enforced means success true with a fixed message. The client shows the message text as
    // given.
    return new LogViewerHandleFullIndexingResponse(new LogViewerFullIndexing(true, "Full Indexing Enforced"));
  }

  /**
   * Instantiates a new {@link LogViewerHandleFullIndexingResponse} using the not enforced {@link LogViewerFullIndexing}
   * .
   * 
   * @return {@link LogViewerHandleFullIndexingResponse}
   */
  public static LogViewerHandleFullIndexingResponse createNotEnforced() {
    // Not enforced carries success false and no message, so the client gets a null message.
    return new LogViewerHandleFullIndexingResponse(new LogViewerFullIndexing(false, null));
  }

  /**
   * Checks if the last full indexing performed was successful occurred.
   *
   * @return true, if is success
   */
  public boolean isSuccess() {
    // Auto-unboxing: this throws if the wrapped object or its success flag is null. The factories
    // above always set both.
    return logViewerFullIndexing.getSuccess();
  }
}
