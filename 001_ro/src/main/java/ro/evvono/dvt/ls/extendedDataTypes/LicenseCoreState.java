package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class LicenseCoreState {

    /**
     * Free-form text; this class places no limit on its values.
     */
    @SerializedName("state")
    private String state;

    public LicenseCoreState(String state) {
        this.state = state;
    }
}
