package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Gson payload holding a single line number under the key line.
 */
public class OpenProtectFileAtLineParams {

    @SerializedName("line")
    private int line;

    public OpenProtectFileAtLineParams(int line) {
        this.line = line;
    }
}
