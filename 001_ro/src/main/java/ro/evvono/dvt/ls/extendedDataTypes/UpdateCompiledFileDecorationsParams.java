package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import org.eclipse.lsp4j.TextDocumentIdentifier;

/**
 * Two separate lists. Nothing here stops one document from appearing in both.
 */
public class UpdateCompiledFileDecorationsParams {

    /**
     * Each entry serializes as an object holding only a uri.
     */
    @SerializedName("compiledFiles")
    private List<TextDocumentIdentifier> compiledFiles;

    @SerializedName("notCompiledFiles")
    private List<TextDocumentIdentifier> notCompiledFiles;

    public UpdateCompiledFileDecorationsParams(List<TextDocumentIdentifier> compiledFiles, List<TextDocumentIdentifier> notCompiledFiles) {
        this.compiledFiles = compiledFiles;
        this.notCompiledFiles = notCompiledFiles;
    }
}
