package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parameters for validating a list of symbols.
 * Includes the list of symbols to validate.
 */
public class GetValidSymbolsParams {

    @SerializedName("symbolsToValidate")
    private List<String> symbolsToValidate;

    /**
     * The list reference is kept, not copied, so later changes by the caller show up when
     * serialized.
     */
    public GetValidSymbolsParams(List<String> symbolsToValidate) {
        this.symbolsToValidate = symbolsToValidate;
    }

    public List<String> getSymbolsToValidate() {
        return symbolsToValidate;
    }

}
