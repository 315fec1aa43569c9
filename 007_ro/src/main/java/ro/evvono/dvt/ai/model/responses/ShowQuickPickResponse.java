/*
 * Wraps the picked items, which use the item type nested in ShowQuickPickParams, under the key
 * itemsPicked.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.params.ShowQuickPickParams;

public class ShowQuickPickResponse {

    @SerializedName("itemsPicked")
    public List<ShowQuickPickParams.QuickPickItem> itemsPicked;

    public ShowQuickPickResponse(List<ShowQuickPickParams.QuickPickItem> itemsPicked) {
        this.itemsPicked = itemsPicked;
    }

}
