package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import org.eclipse.lsp4j.TextDocumentPositionParams;

public class ValidateViewInputParams {

    @SerializedName("viewType")
    private String viewType;

    @SerializedName("textDocumentPositionParams")
    private TextDocumentPositionParams textDocumentPositionParams;

    public String getViewType() {
        return viewType;
    }

    public TextDocumentPositionParams getTextDocumentPositionParams() {
        return textDocumentPositionParams;
    }
}
