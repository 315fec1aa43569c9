package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

/**
 * Response sent by the Log Viewer server after computing the proposals for the filter based on an update event triggered by the Log Viewer client.
 *
 */
public class LogViewerComputeFilterProposalsResponse {
  /**
   * The serialized name is the JSON key the webview reads. Renaming the Java field is safe, but
   * changing this string breaks the client.
   */
  @SerializedName("proposals")
  private final Set<String> proposals;

  /**
   * @param proposals
   */
  public LogViewerComputeFilterProposalsResponse(final Set<String> proposals) {
    // The set is stored as given, so later changes by the caller show up in the response. A null
    // set is serialized as an absent or null proposals field.
    this.proposals = proposals;
  }

  /**
   * @return the proposals
   */
  public Set<String> getProposals() {
    return this.proposals;
  }
}
