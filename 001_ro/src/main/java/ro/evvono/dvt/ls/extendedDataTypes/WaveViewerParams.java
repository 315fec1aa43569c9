package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Names the wave viewer editor a request is for.
 */
public class WaveViewerParams implements IWaveViewerParams {

    /**
     * Inherited by every wave request class; null when the client leaves it out.
     */
    @SerializedName("editorId")
    private String editorId;

    @Override
    public String getEditorId() {
        return editorId;
    }
}
