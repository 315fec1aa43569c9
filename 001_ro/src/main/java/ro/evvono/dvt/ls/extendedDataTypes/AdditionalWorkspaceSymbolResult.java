package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.Map;

/**
 * The map is stored as given, not copied, so later changes by the caller still show when it is
 * serialized.
 */
public class AdditionalWorkspaceSymbolResult {

    @SerializedName("testTotalTypesCount")
    private Map<String, Integer> testTotalTypesCount;

    public AdditionalWorkspaceSymbolResult(Map<String, Integer> testTotalTypesCount) {
        this.testTotalTypesCount = testTotalTypesCount;
    }
}
