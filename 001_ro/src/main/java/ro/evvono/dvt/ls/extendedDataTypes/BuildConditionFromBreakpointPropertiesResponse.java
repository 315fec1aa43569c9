package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * A null condition is left out of the JSON by Gson's default settings.
 */
public class BuildConditionFromBreakpointPropertiesResponse {

    @SerializedName("condition")
    private String condition;

    public BuildConditionFromBreakpointPropertiesResponse(String condition) {
        this.condition = condition;
    }
}
