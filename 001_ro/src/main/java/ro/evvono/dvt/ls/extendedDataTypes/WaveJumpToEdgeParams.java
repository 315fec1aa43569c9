package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * The edge arrives as free text; no fixed set of values is enforced here.
 */
public class WaveJumpToEdgeParams extends WaveViewerParams {

    @SerializedName("edge")
    private String edge;

    public String getEdge() {
        return edge;
    }
}
