package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

/**
 * The JSON object is kept as Gson parsed it, without a fixed schema.
 */
public class ChangeBitfieldViewModeParams {

    @SerializedName("json")
    private JsonObject json;

    @SerializedName("viewMode")
    private String viewMode;

    public JsonObject getJson() {
        return json;
    }

    public String getViewMode() {
        return viewMode;
    }
}
