package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing an LSP solve snippet container name request's response
 */
public class SolveSnippetNameOfSelectedContainerResponse {
  /**
   * Sent as the raw string under the key "name".
   */
  @SerializedName("name")
  private String name;

  public SolveSnippetNameOfSelectedContainerResponse(String name) {
    this.name = name;
  }
}
