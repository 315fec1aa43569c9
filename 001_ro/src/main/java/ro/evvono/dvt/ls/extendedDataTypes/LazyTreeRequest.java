package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Request on a lazy tree view, identified by uuid, naming the view it is for and reporting
 * progress through its progress token.
 */
public class LazyTreeRequest {
  @SerializedName("uuid")
  public String uuid;

  @SerializedName("progressToken")
  public String requestId;

  @SerializedName("viewID")
  public String viewID;

  @SerializedName("baseUrl")
  public String baseUrl;

  @SerializedName("filterText")
  public String filterText;

  @SerializedName("treeType")
  public String treeType;

  @SerializedName("origin")
  public String origin;

  @SerializedName("data")
  public LazyTreeRequestPayload payload;

  /**
   * Command of the request, with its parameters of any type.
   */
  public static class LazyTreeRequestPayload {
    @SerializedName("command")
    public String command;

    @SerializedName("params")
    public Map<String, Object> params;

    public LazyTreeRequestPayload(String command, Map<String, Object> params) {
      this.command = command;
      this.params = params;
    }
  }

  /**
   * The constructor never sets origin or viewID, so they stay null unless assigned directly or
   * filled in by deserialization.
   */
  public LazyTreeRequest(String uuid, String requestId, String treeType,
      LazyTreeRequestPayload payload) {
    this.uuid = uuid;
    this.requestId = requestId;
    this.treeType = treeType;
    this.payload = payload;
  }

}
