package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.ai.model.SnippetOutlineOfSelectedType;

/**
 * Filled by Gson only; an omitted position or selected type stays null, as does a selected type
 * matching no enum constant.
 */
public class SolveSnippetOutlineOfSelectedParams {

    @SerializedName("textDocumentPosition")
    private TextDocumentPositionParams textDocumentPosition;

    @SerializedName("selectedType")
    private SnippetOutlineOfSelectedType selectedType;

    public TextDocumentPositionParams getTextDocumentPosition() {
        return textDocumentPosition;
    }

    public SnippetOutlineOfSelectedType getSelectedType() {
        return selectedType;
    }
}
