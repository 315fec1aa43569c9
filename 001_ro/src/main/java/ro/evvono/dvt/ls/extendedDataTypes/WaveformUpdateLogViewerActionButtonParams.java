package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Write-only state of the log viewer action button: label, enabled flag and tooltip, sent as
 * given.
 */
public class WaveformUpdateLogViewerActionButtonParams {

    @SerializedName("label")
    private String label;

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("tooltip")
    private String tooltip;

    public WaveformUpdateLogViewerActionButtonParams(String label, boolean enabled, String tooltip) {
        this.label = label;
        this.enabled = enabled;
        this.tooltip = tooltip;
    }
}
