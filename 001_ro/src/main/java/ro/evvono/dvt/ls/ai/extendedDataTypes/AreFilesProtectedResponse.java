package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson response listing line numbers under the JSON key protectLineNumbers.
 */
public class AreFilesProtectedResponse {

    @SerializedName("protectLineNumbers")
    private List<Integer> protectLineNumbers;

    public AreFilesProtectedResponse(List<Integer> protectLineNumbers) {
        this.protectLineNumbers = protectLineNumbers;
    }
}
