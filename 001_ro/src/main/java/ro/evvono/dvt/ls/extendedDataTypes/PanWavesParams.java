package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Gson also fills the fields inherited from WaveViewerParams from the same JSON object.
 */
public class PanWavesParams extends WaveViewerParams {

    @SerializedName("delta")
    private int delta;

    @SerializedName("x")
    private int x;

    @SerializedName("y")
    private int y;

    @SerializedName("button")
    private int button;

    public int getDelta() {
        return delta;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getButton() {
        return button;
    }
}
