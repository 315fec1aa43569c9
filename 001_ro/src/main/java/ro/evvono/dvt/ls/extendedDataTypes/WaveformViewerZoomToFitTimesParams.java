/*
 * Parameters that ask a wave viewer to fit a time span: an editor id plus start and end times as
 * longs. getEditorId implements IWaveViewerParams, and both bounds are stored exactly as passed,
 * with no ordering imposed between them.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class WaveformViewerZoomToFitTimesParams implements IWaveViewerParams {

    @SerializedName("editorId")
    private String editorId;

    @SerializedName("startTime")
    private long startTime;

    @SerializedName("endTime")
    private long endTime;

    public WaveformViewerZoomToFitTimesParams(String editorId, long startTime, long endTime) {
        this.editorId = editorId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public String getEditorId() {
        return editorId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
