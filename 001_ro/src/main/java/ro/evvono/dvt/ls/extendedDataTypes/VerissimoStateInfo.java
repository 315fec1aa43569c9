package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import ro.evvono.dvt.ls.verissimo.VerissimoState;

/**
 * State change sent to the client by VerissimoStateMachine.setAndSyncClient, with its notification
 * flag.
 */
public class VerissimoStateInfo {

    @SerializedName("state")
    private VerissimoState state;

    @SerializedName("showNotification")
    private boolean showNotification;

    public VerissimoStateInfo(VerissimoState state, boolean showNotification) {
        this.state = state;
        this.showNotification = showNotification;
    }
}
