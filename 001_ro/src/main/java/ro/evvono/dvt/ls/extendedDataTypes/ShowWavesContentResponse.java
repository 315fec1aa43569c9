/*
 * Mutable JSON-mapped response for waveform content, created empty and then filled through
 * setters; only instructions can be read back. Here instructions are a single string, unlike the
 * array used in ShowDiagramContentResponse.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ls.LSConstants;

/**
 * Custom class used to specify the information requested for the waves content.
 *
 */
public class ShowWavesContentResponse implements ShowDiagramResponse {

    @SerializedName("title")
    private String title;

    @SerializedName("kind")
    private LSConstants.DiagramKinds kind;

    @SerializedName("instructions")
    private String instructions;

    @SerializedName("fontPath")
    private String fontPath;

    /**
     * A primitive int, so an unset hash is sent as 0 rather than left out.
     */
    @SerializedName("hash")
    private int hash;

    @SerializedName("startTime")
    private String startTime;

    @SerializedName("endTime")
    private String endTime;

    /**
     * A boxed Boolean, so it has three states: true, false, or null when setUpdatedCursor was
     * never called.
     */
    @SerializedName("updatedCursor")
    private Boolean updatedCursor;

    public ShowWavesContentResponse() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKind(LSConstants.DiagramKinds kind) {
        this.kind = kind;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setHash(int hash) {
        this.hash = hash;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setUpdatedCursor(Boolean updatedCursor) {
        this.updatedCursor = updatedCursor;
    }

    public String getInstructions() {
        return instructions;
    }

}
