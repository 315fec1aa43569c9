/*
 * Holds the response to a setter/getter quick pick: the SetterGetterQuickpickItem entries to offer
 * and their filter text, set once in the constructor.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SetterGetterQuickPickResponse {
  @SerializedName("quickPickItems")
  private List<SetterGetterQuickpickItem> quickPickItems;

  @SerializedName("filterText")
  private String filterText;

  public SetterGetterQuickPickResponse(List<SetterGetterQuickpickItem> quickPickItems, String filterText) {
    this.quickPickItems = quickPickItems;
    this.filterText = filterText;
  }

}
