package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class VACReadOnlyFilesUserInputResponse {

    /**
     * Reads false if the reply lacks the key, so absence counts as refusal.
     */
    @SerializedName("accepted")
    private boolean accepted;

    public boolean isAccepted() {
        return accepted;
    }
}
