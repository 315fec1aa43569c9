package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class UpdateBreadcrumbVHParams {

    @SerializedName("textDocumentPositionParams")
    private TextDocumentPositionParams textDocumentPositionParams;

    @SerializedName("context")
    private UpdateBreadcrumbContext context;

    @SerializedName("index")
    private int index;

    @SerializedName("path")
    private TreePath path;

    @SerializedName("reveal")
    private boolean reveal;

    public UpdateBreadcrumbVHParams(TextDocumentPositionParams textDocumentPositionParams, UpdateBreadcrumbContext context, int index, TreePath path, boolean reveal) {
        this.textDocumentPositionParams = textDocumentPositionParams;
        this.context = context;
        this.index = index;
        this.path = path;
        this.reveal = reveal;
    }

    public TextDocumentPositionParams getTextDocumentPositionParams() {
        return textDocumentPositionParams;
    }

    public UpdateBreadcrumbContext getContext() {
        return context;
    }

    public int getIndex() {
        return index;
    }
}
