package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Each color channel is a separate int with no range check; absent ones read as 0. The editor id
 * comes from WaveViewerParams.
 */
public class WaveChangeColorParams extends WaveViewerParams {

    @SerializedName("colorKind")
    private String colorKind;

    @SerializedName("red")
    private int red;

    @SerializedName("green")
    private int green;

    @SerializedName("blue")
    private int blue;

    public String getColorKind() {
        return colorKind;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
