package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response for validating symbols.
 * Contains the list of valid symbols.
 */
public class GetValidSymbolsResponse {

    @SerializedName("validSymbols")
    List<String> validSymbols;

    /**
     * The list is kept by reference, not copied.
     */
    public GetValidSymbolsResponse(List<String> validSymbols) {
        this.validSymbols = validSymbols;
    }

}
