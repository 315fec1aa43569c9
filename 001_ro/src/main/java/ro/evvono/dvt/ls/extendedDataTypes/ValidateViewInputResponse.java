package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Written to the client only, so there are no getters; valid and message go out as given.
 */
public class ValidateViewInputResponse {

    @SerializedName("valid")
    private boolean valid;

    @SerializedName("message")
    private String message;

    public ValidateViewInputResponse(boolean valid, String message) {
        this.valid = valid;
        this.message = message;
    }
}
