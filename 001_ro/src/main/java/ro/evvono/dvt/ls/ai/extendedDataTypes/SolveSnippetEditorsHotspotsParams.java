package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson only; values the request omits read as 0, false and null respectively.
 */
public class SolveSnippetEditorsHotspotsParams {

    @SerializedName("maxSnippets")
    private int maxSnippets;

    @SerializedName("fromOpenEditors")
    private boolean fromOpenEditors;

    @SerializedName("exclude")
    private String exclude;

    public int getMaxSnippets() {
        return maxSnippets;
    }

    public boolean getFromOpenEditors() {
        return fromOpenEditors;
    }

    public String getExclude() {
        return exclude;
    }
}
