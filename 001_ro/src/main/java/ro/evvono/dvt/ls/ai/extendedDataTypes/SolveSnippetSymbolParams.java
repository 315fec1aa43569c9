package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson only; an omitted maxResults reads as 0, an omitted name as null.
 */
public class SolveSnippetSymbolParams {

    @SerializedName("symbolName")
    private String symbolName;

    @SerializedName("maxResults")
    private int maxResults;

    public String getSymbolName() {
        return symbolName;
    }

    public int getMaxResults() {
        return maxResults;
    }
}
