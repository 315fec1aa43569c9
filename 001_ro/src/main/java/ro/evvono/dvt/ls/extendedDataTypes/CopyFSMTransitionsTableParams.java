package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * A missing editorId reads as 0.
 */
public class CopyFSMTransitionsTableParams {

    @SerializedName("format")
    private String format;

    @SerializedName("editorId")
    private int editorId;

    public String getFormat() {
        return format;
    }

    public int getEditorId() {
        return editorId;
    }
}
