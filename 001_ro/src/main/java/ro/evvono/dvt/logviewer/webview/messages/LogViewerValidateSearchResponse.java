package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * The response of validate search. This response contains the error message (in case the search fail) and an INFO message otherwise (e.g. the number of
 * matches).
 *
 */
public class LogViewerValidateSearchResponse {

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
   * the type of the message.
   */
  @SerializedName("messageType")
  private final String messageType;

  /**
   * The number of matches obtained by applying the search.
   */
  @SerializedName("matchCount")
  private final Integer matchCount;

  /**
   * @param valid
   * @param errorMessage
   * @param messageType
   * @param matchCount
   */
  private LogViewerValidateSearchResponse(final boolean valid, final String errorMessage, final String messageType, final Integer matchCount) {
    // The constructor is private. The factories decide which combinations of valid, message and
    // count occur.
    this.valid = valid;
    this.errorMessage = errorMessage;
    this.matchCount = matchCount;
    this.messageType = messageType;
  }

  /**
   * Creates a correct validation status together with the match count.
   *
   * @param matches number of matches.
   * @return
   */
  public static LogViewerValidateSearchResponse createValid(Integer matches) {
    // A valid result sends no message and no type. The client shows only the match count, which
    // may itself be null.
    return new LogViewerValidateSearchResponse(true, null, null, matches);
  }

  /**
   * Creates an incorrect validation stratus together with an error message.
   *
   * @param errorMessage body of error message. Null is accepted.
   * @param messageType type of message. Null is accepted.
   * @param matchCount number of matches.
   * @return
   */
  public static LogViewerValidateSearchResponse createInvalid(String errorMessage, String messageType, Integer matchCount) {
    // An invalid result may still report a match count. Both the message and its type may be null.
    return new LogViewerValidateSearchResponse(false, errorMessage, messageType, matchCount);
  }
}
