package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class VACPreviewInfoParams {

    @SerializedName("lines")
    private List<String> lines;

    @SerializedName("firstLine")
    private int firstLine;

    @SerializedName("errorLine")
    private int errorLine;

    /**
     * Stores the numbers as given; it does not check that they fall within lines.
     */
    public VACPreviewInfoParams(List<String> lines, int firstLine, int errorLine) {
        this.lines = lines;
        this.firstLine = firstLine;
        this.errorLine = errorLine;
    }
}
