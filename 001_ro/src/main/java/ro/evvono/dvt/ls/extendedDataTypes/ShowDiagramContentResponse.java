/*
 * Mutable JSON-mapped response for drawing a diagram, created with the implicit no-argument
 * constructor and filled field by field through setters. Most members are raw Gson trees
 * (JsonArray, JsonObject) or strings that pass through unchanged. The rest are a diagram kind, a
 * language kind, a source location and a numeric id. Only kind, instructions and transitionTable
 * can be read back, so every other field is write-only from Java and matters only once serialized.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.eclipse.lsp4j.Location;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSConstants;

/**
 * Custom class that will be passed to the client to create the view of a diagram.
 *
 */
public class ShowDiagramContentResponse implements ShowDiagramResponse {
    /**
     * No constructor sets any field, so until a setter runs, object fields stay null, id stays 0
     * and the booleans stay false.
     */
    @SerializedName("options")
    private JsonArray options;

    /**
     * drawingInstructions is a single string, separate from the instructions array below, and the
     * two are sent under different keys.
     */
    @SerializedName("drawingInstructions")
    private String drawingInstructions;

    @SerializedName("fontFamily")
    private String fontFamily;

    @SerializedName("modified")
    private boolean modified;

    @SerializedName("languageKind")
    private LanguageKind languageKind;


    @SerializedName("title")
    private String title;

    /**
     * kind and title use the same "kind" and "title" keys as ShowJavaScriptDiagramResponse and
     * ShowWavesContentResponse.
     */
    @SerializedName("kind")
    private LSConstants.DiagramKinds kind;

    @SerializedName("instructions")
    private JsonArray instructions;

    @SerializedName("fontPath")
    private String fontPath;

    @SerializedName("id")
    private int id;

    @SerializedName("prefs")
    private JsonArray prefs;

    @SerializedName("location")
    private Location location;

    @SerializedName("filters")
    private JsonArray filters;

    @SerializedName("focusedObject")
    private JsonObject focusedObject;

    @SerializedName("transitionTable")
    private JsonArray transitionTable;

    @SerializedName("generatedAfterElab")
    private boolean generatedAfterElab;

    @SerializedName("waveformInfoBarString")
    private String waveformInfoBarString;

    public JsonArray getTransitionTable() {
        return transitionTable;
    }

    public LSConstants.DiagramKinds getKind() {
        return kind;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKind(LSConstants.DiagramKinds kind) {
        this.kind = kind;
    }

    /**
     * The array is stored by reference, so changes the caller makes after this call still reach
     * the serialized output.
     */
    public void setInstructions(JsonArray instructions) {
        this.instructions = instructions;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPrefs(JsonArray prefs) {
        this.prefs = prefs;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setFilters(JsonArray filters) {
        this.filters = filters;
    }

    public void setFocusedObject(JsonObject focusedObject) {
        this.focusedObject = focusedObject;
    }

    public void setTransitionTable(JsonArray transitionTable) {
        this.transitionTable = transitionTable;
    }

    public JsonArray getInstructions() {
        return instructions;
    }

    public void setGeneratedAfterElab(boolean generatedAfterElab) {
        this.generatedAfterElab = generatedAfterElab;
    }

    public void setWaveformInfoBarString(String waveformInfoBarString) {
        this.waveformInfoBarString = waveformInfoBarString;
    }

    public void setOptions(JsonArray options) {
        this.options = options;
    }

    public void setDrawingInstructions(String drawingInstructions) {
        this.drawingInstructions = drawingInstructions;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setLanguageKind(LanguageKind languageKind) {
        this.languageKind = languageKind;
    }
}
