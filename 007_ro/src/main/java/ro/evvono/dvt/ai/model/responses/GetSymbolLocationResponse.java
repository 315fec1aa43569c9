/*
 * Wraps an optional symbol location under the key location, made of a file path and a line number.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class GetSymbolLocationResponse {

    @SerializedName("location")
    private SymbolLocation location;

    public GetSymbolLocationResponse(SymbolLocation location) {
        this.location = location;
    }

    public static class SymbolLocation {
        @SerializedName("filePath")
        private String filePath;

        /**
         * The line number is a boxed Integer, so it can be null instead of defaulting to 0.
         */
        @SerializedName("lineNumber")
        private Integer lineNumber;

        public SymbolLocation(String filePath, Integer lineNumber) {
            this.filePath = filePath;
            this.lineNumber = lineNumber;
        }

    }
}
