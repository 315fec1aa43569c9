package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * The action arrives as free text; this class enforces no fixed set of values.
 */
public class WaveSliderActionParams extends WaveViewerParams {

    @SerializedName("action")
    private String action;

    public String getAction() {
        return action;
    }
}
