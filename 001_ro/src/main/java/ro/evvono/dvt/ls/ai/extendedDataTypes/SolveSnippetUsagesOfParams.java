package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import org.eclipse.lsp4j.TextDocumentPositionParams;

/**
 * Filled by Gson only and never checked: an omitted position or symbol name stays null, and an
 * omitted maxResults or contextSize reads as 0.
 */
public class SolveSnippetUsagesOfParams {

    @SerializedName("textDocumentPosition")
    private TextDocumentPositionParams textDocumentPosition;

    @SerializedName("symbolName")
    private String symbolName;

    @SerializedName("maxResults")
    private int maxResults;

    @SerializedName("contextSize")
    private int contextSize;

    public TextDocumentPositionParams getTextDocumentPosition() {
        return textDocumentPosition;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public int getContextSize() {
        return contextSize;
    }
}
