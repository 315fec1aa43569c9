package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * The radix arrives as text, not as a number, and is passed on unchanged.
 */
public class WaveChangeRadixParams extends WaveViewerParams {

    @SerializedName("radix")
    private String radix;

    public String getRadix() {
        return radix;
    }
}
