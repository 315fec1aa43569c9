package ro.evvono.dvt.ls.extendedDataTypes;

import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Breadcrumb update coming from the design hierarchy view: the tree path of the selected node
 * gives the breadcrumb; the flag tells that the node is a generate block.
 */
public class UpdateBreadcrumbDHParams extends UpdateBreadcrumbParams {

    /**
     * transient keeps the tree path out of the JSON, so only local code can read it.
     */
    private final transient TreePath treePath;

    private final boolean flag;

    public UpdateBreadcrumbDHParams(TextDocumentPositionParams textDocumentPositionParams, TreePath treePath, boolean flag) {
        super(textDocumentPositionParams, UpdateBreadcrumbContext.DESIGN_HIERARCHY_VIEW);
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
