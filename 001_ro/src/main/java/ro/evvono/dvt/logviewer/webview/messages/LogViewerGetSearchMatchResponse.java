package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * Response sent by the LSP server to communicate the searchMatch (LogViewerEntry id and search result index in LogViewerEntry).
 *
 */
public class LogViewerGetSearchMatchResponse {

  /**
   * Both values are Integer, so either may be null and is then left out of or nulled in the JSON.
   */
  @SerializedName("entryId")
  private final Integer entryId;

  @SerializedName("matchIndex")
  private final Integer matchIndex;

  /**
   * @param entryId the entry's id
   * @param matchIndex the match index in the entry
   */
  public LogViewerGetSearchMatchResponse(Integer entryId, Integer matchIndex) {
    // There are no getters. The object exists only to be serialized back to the client.
    this.entryId = entryId;
    this.matchIndex = matchIndex;
  }
}
