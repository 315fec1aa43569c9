package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * A missing active flag reads as false.
 */
public class ChangeDVTViewVisibilityParams {

    @SerializedName("viewID")
    private String viewID;

    @SerializedName("active")
    private boolean active;

    public String getViewID() {
        return viewID;
    }

    public boolean isActive() {
        return active;
    }
}
