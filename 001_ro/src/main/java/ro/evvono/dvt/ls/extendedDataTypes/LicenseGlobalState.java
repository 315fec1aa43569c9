package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class LicenseGlobalState {

    @SerializedName("state")
    private String state;

    /**
     * May be null, since the constructor stores whatever it receives.
     */
    @SerializedName("info")
    private String info;

    public LicenseGlobalState(String state, String info) {
        this.state = state;
        this.info = info;
    }
}
