package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import org.eclipse.lsp4j.TextDocumentPositionParams;

/**
 * Filled by Gson only; without a JSON value the position stays null.
 */
public class GetContainerRangeParams {

    @SerializedName("textDocumentPosition")
    private TextDocumentPositionParams textDocumentPosition;

    public TextDocumentPositionParams getTextDocumentPosition() {
        return textDocumentPosition;
    }
}
