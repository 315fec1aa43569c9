/*
 * Extends the diagram response with an extra integer field, oldId, and offers static factories
 * that build WaveDrom, Mermaid and bitfield payloads. Each factory wraps its inputs in the
 * matching data object and tags the response with the matching DiagramKinds value. It then passes
 * a null JSON document to the protected constructor.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ls.LSConstants;

public class UpdateJavaScriptDiagramResponse extends ShowJavaScriptDiagramResponse {

    @SerializedName("oldId")
    private int oldId;
    
    public UpdateJavaScriptDiagramResponse(JsonObject document, LSConstants.DiagramKinds kind, int oldId) {
        super(document, kind);
        this.oldId = oldId;
    }

    /**
     * Because this constructor is protected, classes outside this package that are not subclasses
     * must use the public constructor or the static factories.
     */
    protected UpdateJavaScriptDiagramResponse(JsonObject document, LSConstants.DiagramKinds kind, String title, int fileId, int oldId,
            JavaScriptDiagramData diagramData) {
        super(document, kind, title, fileId, diagramData);
        this.oldId = oldId;
    }

    public static UpdateJavaScriptDiagramResponse createWaveDromResponse(String title, int fileId,
        int oldId, String waveDromJSON, String svg) {
        WaveDromData diagramData = new WaveDromData(waveDromJSON, svg);
        return new UpdateJavaScriptDiagramResponse(null, LSConstants.DiagramKinds.WAVEDROM, title, fileId, oldId, diagramData);
    }

    public static UpdateJavaScriptDiagramResponse createMermaidResponse(String title, int fileId,
        int oldId, String mermaidRawText) {
        MermaidData diagramData = new MermaidData(mermaidRawText);
        return new UpdateJavaScriptDiagramResponse(null, LSConstants.DiagramKinds.MERMAID, title, fileId, oldId, diagramData);
    }
    
    /**
     * Passes four values into BitfieldData, against one or two for the other factories; the JSON
     * document is null here as well.
     */
    public static UpdateJavaScriptDiagramResponse createBitfieldResponse(String title, int fileId, int oldId, String svg, String bitfieldTitleHTML, JsonObject registerLocInfo, String bitfieldViewMode) {
		BitfieldData diagramData = new BitfieldData(svg, bitfieldTitleHTML, registerLocInfo, bitfieldViewMode);
		return new UpdateJavaScriptDiagramResponse(null, LSConstants.DiagramKinds.BITFIELD, title, fileId, oldId, diagramData);
	}
}
