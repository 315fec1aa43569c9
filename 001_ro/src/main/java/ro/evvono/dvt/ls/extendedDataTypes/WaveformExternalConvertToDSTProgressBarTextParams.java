package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Text update for the progress bar shown while a waveform is converted externally to DST.
 */
public class WaveformExternalConvertToDSTProgressBarTextParams {
   
    /*
     * String for the Identifier of editor in which progress bar is displayed
     */
    @SerializedName("editorId")
    private String editorId;
    
    /*
     * String for the Message
     */
    @SerializedName("text")
    private String text; 
    
    public WaveformExternalConvertToDSTProgressBarTextParams(String editorId, String text) {
        this.editorId = editorId;
        this.text = text;
    }
    
}
