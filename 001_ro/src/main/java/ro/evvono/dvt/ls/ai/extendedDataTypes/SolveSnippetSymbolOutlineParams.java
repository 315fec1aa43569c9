package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson only; the symbol name is null when omitted.
 */
public class SolveSnippetSymbolOutlineParams {

    @SerializedName("symbolName")
    private String symbolName;

    public String getSymbolName() {
        return symbolName;
    }
}
