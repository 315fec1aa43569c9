/*
 * Gson-mapped reply carrying the top-level ContextMenuAction list, each entry of which may nest
 * further actions.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetContextMenuActionsResponse {

    @SerializedName("actions")
    private List<ContextMenuAction> actions;

    public GetContextMenuActionsResponse(List<ContextMenuAction> actions) {
        this.actions = actions;
    }

}
