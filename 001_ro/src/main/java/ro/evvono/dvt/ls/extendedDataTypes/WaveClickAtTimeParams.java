/*
 * Describes a mouse click at a point in time on a waveform as three serialized fields. getEditorId
 * meets the IWaveViewerParams interface by returning waveformId. The constructor takes time as an
 * int and widens it into the long field.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class WaveClickAtTimeParams implements IWaveViewerParams{
    
    /**
     * Gson writes these by constant name, e.g. LEFT_CLICK, since none carries its own
     * SerializedName.
     */
    public static enum WaveMouseButtonType {
        LEFT_CLICK,
        RIGHT_CLICK,
        MIDDLE_CLICK,
    }
  
    @SerializedName("waveformId")
    private String waveformId;
    
    @SerializedName("time")
    private long time;
    
    @SerializedName("mouseButton")
    private WaveMouseButtonType mouseButton;
    
    public WaveClickAtTimeParams(String waveformId, int time, WaveMouseButtonType mouseButton) {
        this.waveformId = waveformId;
        this.time = time;
        this.mouseButton = mouseButton;
    }

    @Override
    public String getEditorId() {
        return waveformId;
    }
    
    public long getTime() {
        return time;
    }
    
    public WaveMouseButtonType getMouseButton() {
        return mouseButton;
    }

}
