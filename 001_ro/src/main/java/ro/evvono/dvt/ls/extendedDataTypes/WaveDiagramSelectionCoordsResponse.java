package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Selection bounds returned to the client under the same keys as the request.
 */
public class WaveDiagramSelectionCoordsResponse {

    @SerializedName("start")
    private int start;

    @SerializedName("end")
    private int end;

    public WaveDiagramSelectionCoordsResponse(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
