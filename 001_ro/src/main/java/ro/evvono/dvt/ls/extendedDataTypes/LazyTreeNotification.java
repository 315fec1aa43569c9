/*
 * Holds an immutable notification about a lazy tree: its notification type, tree type, origin and
 * an arbitrary data payload. All fields are public and final.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class LazyTreeNotification {
  @SerializedName("notificationType")
  public final String notificationType;
  
  @SerializedName("treeType")
  public final String treeType;

  @SerializedName("data")
  public final Object data;

  @SerializedName("origin")
  public final Object origin;

  /**
   * Origin comes third and data fourth, the reverse of the field order. Origin is taken as a
   * String although the field is typed Object.
   */
  public LazyTreeNotification(String notificationType, String treeType, String origin, Object data) {
    this.notificationType = notificationType;
    this.treeType = treeType;
    this.data = data;
    this.origin = origin;
  }

}
