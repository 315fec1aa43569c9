package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Response for preparing a tool invocation.
 * Contains a display name and a confirmation message.
 */
public class PrepareInvokeToolResponse {

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("confirmationMessage")
    private String confirmationMessage;

    /**
     * Both strings are serialized as given; this class offers no getters.
     */
    public PrepareInvokeToolResponse(String displayName, String confirmationMessage) {
        this.displayName = displayName;
        this.confirmationMessage = confirmationMessage;
    }

}
