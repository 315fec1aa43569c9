/*
 * Gson-mapped request holding the highlight types to enable; only a getter exists, so the value
 * comes from deserialization.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class EnableHighlightParams {

    @SerializedName("highlightTypes")
    private EnableCodeHighlightValue highlightTypes;

    public EnableCodeHighlightValue getHighlightTypes() {
        return highlightTypes;
    }

}
