package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Carries the chosen index and the restart flag; no range check is made here, so a negative index
 * passes through.
 */
public class VerificationHierarchyResetTopParams {

    @SerializedName("selectedIndex")
    private int selectedIndex;

    @SerializedName("restart")
    private boolean restart;

    public VerificationHierarchyResetTopParams(int selectedIndex, boolean restart) {
        this.selectedIndex = selectedIndex;
        this.restart = restart;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isRestart() {
        return restart;
    }
}
