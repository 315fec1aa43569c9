package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import org.eclipse.lsp4j.TextDocumentPositionParams;

public class ValidateViewInputParams {

    /**
     * Decoded by constant name. An unknown name decodes to null rather than failing, and renaming
     * a constant changes the accepted name.
     */
    public enum ViewType {
        DESIGN_HIERARCHY, VERIFICATION_HIERARCHY, REGISTERS, CONFIG_DB, FACTORY_OVERRIDES, LAYERS_VIEW
    }

    @SerializedName("viewType")
    private ViewType viewType;

    @SerializedName("textDocumentPositionParams")
    private TextDocumentPositionParams textDocumentPositionParams;

    public ViewType getViewType() {
        return viewType;
    }

    public TextDocumentPositionParams getTextDocumentPositionParams() {
        return textDocumentPositionParams;
    }
}
