/*
 * Wraps a list of symbol strings under the key validSymbols; the field is package-private.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetValidSymbolsResponse {

    @SerializedName("validSymbols")
    List<String> validSymbols;

    public GetValidSymbolsResponse(List<String> validSymbols) {
        this.validSymbols = validSymbols;
    }

}
