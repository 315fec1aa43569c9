package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class WaveViewerParams {

    @SerializedName("editorId")
    private String editorId;

    public String getEditorId() {
        return editorId;
    }
}
