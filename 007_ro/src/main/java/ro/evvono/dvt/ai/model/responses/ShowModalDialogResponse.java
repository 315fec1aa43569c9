/*
 * Wraps an action string under the key action, set through the constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class ShowModalDialogResponse {

    @SerializedName("action")
    public String action;

    public ShowModalDialogResponse(String action) {
        this.action = action;
    }

}
