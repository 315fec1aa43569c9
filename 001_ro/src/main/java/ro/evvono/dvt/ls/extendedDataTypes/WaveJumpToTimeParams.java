package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * The time arrives as text, so its units and format are left to the reader.
 */
public class WaveJumpToTimeParams extends WaveViewerParams {

    @SerializedName("time")
    private String time;

    public String getTime() {
        return time;
    }
}
