package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import org.eclipse.lsp4j.TextDocumentPositionParams;

public class SolveSnippetOutlineOfSelectedParams {

    @SerializedName("textDocumentPosition")
    private TextDocumentPositionParams textDocumentPosition;

    @SerializedName("outlineDepth")
    private int outlineDepth;

    public TextDocumentPositionParams getTextDocumentPosition() {
        return textDocumentPosition;
    }

    public int getOutlineDepth() {
        return outlineDepth;
    }
}
