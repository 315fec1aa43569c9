package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * The isError flag is always written; false when the message is not an error.
 */
public class BuildConsoleMessage {

    @SerializedName("message")
    private String message;

    @SerializedName("isError")
    private boolean isError;

    public BuildConsoleMessage(String message, boolean isError) {
        this.message = message;
        this.isError = isError;
    }
}
