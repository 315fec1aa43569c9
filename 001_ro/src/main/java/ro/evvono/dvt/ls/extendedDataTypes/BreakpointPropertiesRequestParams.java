package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Only read from JSON; a missing line reads as 0, which cannot be told apart from an explicit 0.
 */
public class BreakpointPropertiesRequestParams {

    @SerializedName("text")
    private String text;

    @SerializedName("line")
    private int line;

    @SerializedName("path")
    private String path;

    public String getText() {
        return text;
    }

    public int getLine() {
        return line;
    }

    public String getPath() {
        return path;
    }
}
