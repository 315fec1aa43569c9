package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class UpdateBreadcrumbDHParams {

    @SerializedName("textDocumentPositionParams")
    private TextDocumentPositionParams textDocumentPositionParams;

    @SerializedName("path")
    private TreePath path;

    @SerializedName("isGenerateBlock")
    private boolean isGenerateBlock;

    public UpdateBreadcrumbDHParams(TextDocumentPositionParams textDocumentPositionParams, TreePath path, boolean isGenerateBlock) {
        this.textDocumentPositionParams = textDocumentPositionParams;
        this.path = path;
        this.isGenerateBlock = isGenerateBlock;
    }

    public TextDocumentPositionParams getTextDocumentPositionParams() {
        return textDocumentPositionParams;
    }
}
