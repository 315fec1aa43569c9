package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import org.eclipse.lsp4j.TextDocumentPositionParams;

public class VACErrorParams {

    @SerializedName("errorId")
    private int errorId;

    @SerializedName("label")
    private String label;

    @SerializedName("textDocumentPosition")
    private TextDocumentPositionParams textDocumentPosition;

    @SerializedName("message")
    private String message;

    @SerializedName("fixFailureOptions")
    private List<VACFixFailureOptionParams> fixFailureOptions;

    /**
     * May be null; the constructor accepts it as given.
     */
    @SerializedName("previewInfo")
    private VACPreviewInfoParams previewInfo;

    /**
     * Not set by the constructor. It is non-null only when Gson decoded it from an incoming
     * message.
     */
    @SerializedName("fixFailureOption")
    private VACFixFailureOptionParams fixFailureOption;

    /**
     * Leaves fixFailureOption null; objects built here carry only the option list.
     */
    public VACErrorParams(int errorId, String label, TextDocumentPositionParams textDocumentPosition, String message, List<VACFixFailureOptionParams> fixFailureOptions, VACPreviewInfoParams previewInfo) {
        this.errorId = errorId;
        this.label = label;
        this.textDocumentPosition = textDocumentPosition;
        this.message = message;
        this.fixFailureOptions = fixFailureOptions;
        this.previewInfo = previewInfo;
    }

    public int getErrorId() {
        return errorId;
    }

    public TextDocumentPositionParams getTextDocumentPosition() {
        return textDocumentPosition;
    }

    public VACFixFailureOptionParams getFixFailureOption() {
        return fixFailureOption;
    }
}
