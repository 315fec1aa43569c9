/*
 * Pairs a text editor action with an lsp4j Location as a serialized parameter object. Both values
 * are set only through the constructor and are returned unchanged by the getters.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import org.eclipse.lsp4j.Location;

import ro.evvono.dvt.ui.waveviewer.WaveViewerTextEditorActions;

public class WaveViewerTextEditorParams {
    @SerializedName("action")
    private WaveViewerTextEditorActions action;
    
    @SerializedName("location")
    private Location location; 
    
    public WaveViewerTextEditorParams(WaveViewerTextEditorActions action, Location location) {
        this.action = action;
        this.location = location;
    }


    public WaveViewerTextEditorActions getAction() {
        return action;
    }

    public Location getLocation() {
        return location;
    }
}
