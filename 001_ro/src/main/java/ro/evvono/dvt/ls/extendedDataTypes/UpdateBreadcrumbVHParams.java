package ro.evvono.dvt.ls.extendedDataTypes;

import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Breadcrumb update coming from the verification hierarchy view: the tree path of the selected
 * node gives the breadcrumb.
 */
public class UpdateBreadcrumbVHParams extends UpdateBreadcrumbParams {

    /**
     * transient means Gson skips the tree path, so it never reaches the JSON.
     */
    private final transient TreePath treePath;

    private final boolean flag;

    public UpdateBreadcrumbVHParams(TextDocumentPositionParams textDocumentPositionParams, UpdateBreadcrumbContext context,
            int diagramID, TreePath treePath, boolean flag) {
        // Context and diagram ID come from the caller, unlike UpdateBreadcrumbDHParams, which
        // fixes its context.
        super(textDocumentPositionParams, context, diagramID);
        this.treePath = treePath;
        this.flag = flag;
    }

    public TreePath getTreePath() {
        return treePath;
    }

    public boolean getFlag() {
        return flag;
    }
}
