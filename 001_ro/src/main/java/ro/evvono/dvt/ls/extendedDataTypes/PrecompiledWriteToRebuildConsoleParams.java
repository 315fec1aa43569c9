package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class PrecompiledWriteToRebuildConsoleParams {

    @SerializedName("message")
    private String message;

    /**
     * The message is stored as given; null is not rejected.
     */
    public PrecompiledWriteToRebuildConsoleParams(String message) {
        this.message = message;
    }
}
