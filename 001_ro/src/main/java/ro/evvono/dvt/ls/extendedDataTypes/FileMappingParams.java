package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.Map;

public class FileMappingParams {

    /**
     * A Java map serializes as a JSON object keyed by its strings.
     */
    @SerializedName("mappings")
    private Map<String, String> mappings;

    public FileMappingParams(Map<String, String> mappings) {
        this.mappings = mappings;
    }
}
