package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills these and the inherited WaveViewerParams fields. Absent numbers read 0.
 */
public class ShowWavesParams extends WaveViewerParams {

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("startIndex")
    private int startIndex;

    @SerializedName("rowHeight")
    private int rowHeight;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getRowHeight() {
        return rowHeight;
    }
}
