package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing an LSP solve snippet container kind request's response
 */
public class SolveSnippetKindOfSelectedContainerResponse {
  /**
   * Sent as the raw string under the key "type".
   */
  @SerializedName("type")
  private String type;
  
  public SolveSnippetKindOfSelectedContainerResponse(String type) {
    this.type = type;
  }
}
