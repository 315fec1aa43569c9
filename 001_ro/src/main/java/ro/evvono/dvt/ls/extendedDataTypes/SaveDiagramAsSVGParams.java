package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import org.eclipse.lsp4j.Position;
import ro.evvono.dvt.ls.LSConstants.DiagramKinds;

/**
 * Filled by Gson from the client's request. Any key the client omits leaves its field null.
 */
public class SaveDiagramAsSVGParams {

    @SerializedName("diagramKind")
    private DiagramKinds diagramKind;

    @SerializedName("wavedromContent")
    private String wavedromContent;

    @SerializedName("filePath")
    private String filePath;

    /**
     * An LSP position: line and character are both zero-based.
     */
    @SerializedName("position")
    private Position position;

    @SerializedName("viewMode")
    private String viewMode;

    @SerializedName("svgContent")
    private String svgContent;

    /**
     * Stored as sent; this class does not check that the path exists.
     */
    @SerializedName("targetPath")
    private String targetPath;

    public DiagramKinds getDiagramKind() {
        return diagramKind;
    }

    public String getWavedromContent() {
        return wavedromContent;
    }

    public String getFilePath() {
        return filePath;
    }

    public Position getPosition() {
        return position;
    }

    public String getViewMode() {
        return viewMode;
    }

    public String getSvgContent() {
        return svgContent;
    }

    public String getTargetPath() {
        return targetPath;
    }
}
