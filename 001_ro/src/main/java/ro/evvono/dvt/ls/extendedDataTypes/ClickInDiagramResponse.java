/*
 * Gson-mapped reply to a diagram click with three JsonArray parts: selection instructions, menu
 * actions and selected transition table cells.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

public class ClickInDiagramResponse {

    @SerializedName("selectionInstructions")
    private JsonArray selectionInstructions;

    @SerializedName("menuActions")
    private JsonArray menuActions;

    @SerializedName("selectedTransitionTableCells")
    private JsonArray selectedTransitionTableCells;

    /**
     * No constructor sets these fields, so any part whose setter is never called stays null.
     */
    public void setSelectionInstructions(JsonArray selectionInstructions) {
        this.selectionInstructions = selectionInstructions;
    }

    public void setMenuActions(JsonArray menuActions) {
        this.menuActions = menuActions;
    }

    public void setSelectedTransitionTableCells(JsonArray selectedTransitionTableCells) {
        this.selectedTransitionTableCells = selectedTransitionTableCells;
    }

}
