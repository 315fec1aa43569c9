package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Sent to the client for one signals panel. customExpandStateInfo is passed as a string and not
 * parsed here; index is not range-checked.
 */
public class WaveformViewerUpdateSignalsPanelParams {

    @SerializedName("clientId")
    private String clientId;

    @SerializedName("index")
    private int index;

    @SerializedName("customExpandStateInfo")
    private String customExpandStateInfo;

    @SerializedName("defaultExpanded")
    private boolean defaultExpanded;

    public WaveformViewerUpdateSignalsPanelParams(String clientId, int index, String customExpandStateInfo, boolean defaultExpanded) {
        this.clientId = clientId;
        this.index = index;
        this.customExpandStateInfo = customExpandStateInfo;
        this.defaultExpanded = defaultExpanded;
    }
}
