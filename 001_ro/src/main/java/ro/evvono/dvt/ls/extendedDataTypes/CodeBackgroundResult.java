package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;

/**
 * The ranges all belong to the one document and share one highlight type. Gson writes the type by
 * constant name.
 */
public class CodeBackgroundResult {

    public enum CodeBackgroundHighlightType {
        INACTIVE_CODE, PREPROCESSED_CODE, GENERATED_CODE, ELABORATION
    }

    @SerializedName("type")
    private CodeBackgroundHighlightType type;

    @SerializedName("textDocument")
    private TextDocumentIdentifier textDocument;

    @SerializedName("ranges")
    private List<Range> ranges;

    public CodeBackgroundResult(CodeBackgroundHighlightType type, TextDocumentIdentifier textDocument, List<Range> ranges) {
        this.type = type;
        this.textDocument = textDocument;
        this.ranges = ranges;
    }
}
