package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.Map;

public class PreprocessedFilesInfoResult {

    /**
     * Serialized as a JSON object whose property names are the map keys.
     */
    @SerializedName("replacementMap")
    private Map<String, String> replacementMap;

    public PreprocessedFilesInfoResult(Map<String, String> replacementMap) {
        this.replacementMap = replacementMap;
    }
}
