package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Response for getting the location of a symbol.
 * Contains the file path and line number of the symbol.
 */
public class GetSymbolLocationResponse {

    @SerializedName("location")
    private SymbolLocation location;

    public GetSymbolLocationResponse(SymbolLocation location) {
        this.location = location;
    }

    /**
     * lineNumber is an Integer, so an unknown line can be sent as null.
     */
    public static class SymbolLocation {

        @SerializedName("filePath")
        private String filePath;
        @SerializedName("lineNumber")
        private Integer lineNumber;

        public SymbolLocation(String filePath, Integer lineNumber) {
            this.filePath = filePath;
            this.lineNumber = lineNumber;
        }

    }

}
