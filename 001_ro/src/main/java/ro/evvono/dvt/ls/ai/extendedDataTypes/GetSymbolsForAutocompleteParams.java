package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson only; the prefix is null when the request omits it.
 */
public class GetSymbolsForAutocompleteParams {

    @SerializedName("prefix")
    private String prefix;

    public String getPrefix() {
        return prefix;
    }
}
