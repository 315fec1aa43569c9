/*
 * Gson-mapped reply to a diagram action: whether to open a new editor, the diagram contents to
 * show, and a waveform viewer flag.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiagramActionResponse {

    @SerializedName("openNewEditor")
    private boolean openNewEditor;

    @SerializedName("contents")
    private List<ShowDiagramContentResponse> contents;

    /**
     * The JSON key isWaveformViewerAction differs from the field name waveformViewerAction.
     */
    @SerializedName("isWaveformViewerAction")
    private boolean waveformViewerAction;

    /**
     * This constructor leaves waveformViewerAction at its default of false.
     */
    public DiagramActionResponse(boolean openNewEditor, List<ShowDiagramContentResponse> contents) {
        this.openNewEditor = openNewEditor;
        this.contents = contents;
    }

    public DiagramActionResponse(boolean openNewEditor, List<ShowDiagramContentResponse> contents, boolean waveformViewerAction) {
        this.openNewEditor = openNewEditor;
        this.contents = contents;
        this.waveformViewerAction = waveformViewerAction;
    }

    public List<ShowDiagramContentResponse> getContents() {
        return contents;
    }

    /**
     * contents can be swapped after construction; the other fields have no setters.
     */
    public void setContents(List<ShowDiagramContentResponse> contents) {
        this.contents = contents;
    }
}
