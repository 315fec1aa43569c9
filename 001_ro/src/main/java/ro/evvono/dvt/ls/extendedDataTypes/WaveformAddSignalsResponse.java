/*
 * Reply carrying a group name and a resetTree flag, fixed at construction and with no accessors.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class WaveformAddSignalsResponse {

    @SerializedName("groupName")
    private String groupName;

    @SerializedName("resetTree")
    private boolean resetTree;

    public WaveformAddSignalsResponse(String groupName, boolean resetTree) {
        this.groupName = groupName;
        this.resetTree = resetTree;
    }

}
