/*
 * Reply of two serialized flags, isSelectedGroupRemoved and resetTree, set once in the constructor
 * and with no getters or setters.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class WaveRemoveResponse {

    @SerializedName("isSelectedGroupRemoved")
    private boolean isSelectedGroupRemoved;

    @SerializedName("resetTree")
    private boolean resetTree;

    public WaveRemoveResponse(boolean isSelectedGroupRemoved, boolean resetTree) {
        this.isSelectedGroupRemoved = isSelectedGroupRemoved;
        this.resetTree = resetTree;
    }

}
