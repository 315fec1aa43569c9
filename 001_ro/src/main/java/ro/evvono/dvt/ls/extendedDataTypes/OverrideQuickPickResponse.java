/*
 * Holds the response to an override quick pick: the OverrideQuickPickItem entries to offer and the
 * filter text they go with. Values are read only through serialization.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OverrideQuickPickResponse {
  @SerializedName("quickPickItems")
  private List<OverrideQuickPickItem> quickPickItems;

  @SerializedName("filterText")
  private String filterText;

  public OverrideQuickPickResponse(List<OverrideQuickPickItem> quickPickItems, String filterText) {
    this.quickPickItems = quickPickItems;
    this.filterText = filterText;
  }

}
