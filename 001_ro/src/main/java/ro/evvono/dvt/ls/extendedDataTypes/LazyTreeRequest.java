package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Request on a lazy tree, identified by uuid and optionally reporting progress through
 * progressToken.
 */
public class LazyTreeRequest {
  @SerializedName("uuid")
  public String uuid;

  @SerializedName("progressToken")
  public String progressToken;

  @SerializedName("treeType")
  public String treeType;

  @SerializedName("origin")
  public String origin;

  @SerializedName("data")
  public LazyTreeRequestPayload data;

  /**
   * Event payload whose context map carries values of any type.
   */
  public static class LazyTreeRequestPayload {
    @SerializedName("eventType")
    public String eventType;

    @SerializedName("context")
    public Map<String, Object> context;

    public LazyTreeRequestPayload(String eventType, Map<String, Object> context) {
      this.eventType = eventType;
      this.context = context;
    }
  }

  /**
   * The constructor never sets origin, so it stays null unless it is assigned directly or filled
   * in by deserialization.
   */
  public LazyTreeRequest(String uuid, String progressToken, String treeType,
      LazyTreeRequestPayload data) {
    this.uuid = uuid;
    this.progressToken = progressToken;
    this.treeType = treeType;
    this.data = data;
  }

}
