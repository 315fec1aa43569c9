/*
 * A context menu entry with a label and a nested list of ContextMenuAction entries, so menus can
 * form a tree of any depth.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContextMenuAction {

    @SerializedName("label")
    private String label;

    @SerializedName("dropdownActions")
    private List<ContextMenuAction> dropdownActions;

    public ContextMenuAction(String label, List<ContextMenuAction> dropdownActions) {
        this.label = label;
        this.dropdownActions = dropdownActions;
    }

}
