package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import ro.evvono.dvt.ls.verissimo.VerissimoState;

public class VerissimoStateInfo {

    @SerializedName("state")
    private VerissimoState state;

    @SerializedName("hasLicense")
    private boolean hasLicense;

    public VerissimoStateInfo(VerissimoState state, boolean hasLicense) {
        this.state = state;
        this.hasLicense = hasLicense;
    }
}
