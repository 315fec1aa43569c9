package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Selection bounds as sent; nothing here requires start not to exceed end.
 */
public class WaveDiagramSelectionCoordsParams extends WaveViewerParams {

    @SerializedName("start")
    private int start;

    @SerializedName("end")
    private int end;

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
