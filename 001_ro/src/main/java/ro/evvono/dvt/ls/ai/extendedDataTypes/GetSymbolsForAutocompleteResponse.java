package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson response carrying the symbol names under the JSON key symbols.
 */
public class GetSymbolsForAutocompleteResponse {

    @SerializedName("symbols")
    private List<String> symbols;

    public GetSymbolsForAutocompleteResponse(List<String> symbols) {
        this.symbols = symbols;
    }
}
