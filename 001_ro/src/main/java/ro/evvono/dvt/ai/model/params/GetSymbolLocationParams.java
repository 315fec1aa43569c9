package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters for retrieving the location of a symbol.
 * Includes the search query string.
 */
public class GetSymbolLocationParams {

    @SerializedName("simpleQuery")
    private String simpleQuery;

    /**
     * The query is stored as given; an empty or null value is not rejected here.
     */
    public GetSymbolLocationParams(String simpleQuery) {
        this.simpleQuery = simpleQuery;
    }

    public String getSimpleQuery() {
        return simpleQuery;
    }

}
