package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ls.LSConstants;

/**
 * Custom data type used to wrap the information for the JavaScript diagrams.
 *
 */
public class ShowJavaScriptDiagramResponse implements ShowDiagramResponse {

    @SerializedName("kind")
    private LSConstants.DiagramKinds kind;

    @SerializedName("title")
    private String title;

    @SerializedName("id")
    private int id;

    @SerializedName("errorObj")
    private JsonObject errorObj;

    @SerializedName("data")
    private JavaScriptDiagramData data;

    /**
     * Constructor used to return an Error to the client.
     */
    public ShowJavaScriptDiagramResponse(JsonObject errorObj, LSConstants.DiagramKinds kind) {
        this.errorObj = errorObj;
        this.kind = kind;
    }

    /**
     * Protected, so outside callers go through the factory methods, each of which pairs a
     * DiagramKinds value with the matching data type.
     */
    protected ShowJavaScriptDiagramResponse(JsonObject errorObj, LSConstants.DiagramKinds kind, String title, int id,
                                            JavaScriptDiagramData data) {
        this.kind = kind;
        this.title = title;
        this.id = id;
        this.errorObj = errorObj;
        this.data = data;
    }

    /**
     * Static method used to create a response of a specific type: WaveDrom.
     */
    public static ShowJavaScriptDiagramResponse createWaveDromResponse(String title, int id, String waveDrom, String wavedromSVG) {
        WaveDromData data = new WaveDromData(waveDrom, wavedromSVG);

        // No error object here: errorObj stays null for successful diagram responses.
        return new ShowJavaScriptDiagramResponse(null, LSConstants.DiagramKinds.WAVEDROM, title, id, data);
    }

    /**
     * Static method used to create a response of a specific type: Mermaid.
     */
    public static ShowJavaScriptDiagramResponse createMermaidResponse(String title, int id, String mermaidRawText) {
        MermaidData data = new MermaidData(mermaidRawText);

        return new ShowJavaScriptDiagramResponse(null, LSConstants.DiagramKinds.MERMAID, title, id, data);
    }


    /**
     * Static method used to create a response of a specific type: Bitfield, which has an extra layer of HTML content.
     */
    public static ShowJavaScriptDiagramResponse createBitfieldResponse(String title, int id, String bitfield, String bitfieldTitleHTML,
                                                                       JsonObject registerLocInfo, String bitfieldViewMode) {
        BitfieldData data = new BitfieldData(bitfield, bitfieldTitleHTML, registerLocInfo, bitfieldViewMode);

        return new ShowJavaScriptDiagramResponse(null, LSConstants.DiagramKinds.BITFIELD, title, id, data);
    }

    /**
     * Returns the live payload. Calling update() on it changes what this response would serialize.
     */
    public JavaScriptDiagramData getData() {
        return data;
    }

}
