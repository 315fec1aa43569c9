package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class UnregisterDVTViewParams {

    /**
     * The key is spelled viewID, and changing the annotation changes what the client must send.
     */
    @SerializedName("viewID")
    private String viewID;

    public String getViewID() {
        return viewID;
    }
}
