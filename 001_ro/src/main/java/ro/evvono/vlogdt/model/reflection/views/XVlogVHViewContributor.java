/*
 * Verilog-specific contributor for the verification hierarchy view, built on the common VH
 * contributor. It answers adaptation queries by language kind, builds history labels from element
 * paths and runtime snapshot timestamps, and picks where go-to actions land for selected ports and
 * components. It also drives the verification hierarchy view through ViewsManager, switching it to
 * interpreter mode on refresh and to a failed state on deactivation, and pushes breadcrumb updates
 * to BreadcrumbManager.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbVHParams;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmVifPort;
import ro.evvono.vlogdt.ui.editor.VlogVHBreadcrumbUtils;

public class XVlogVHViewContributor extends XVlogVHViewContributorCommon {

    @Override
    protected Boolean resolveAdaptation(Object adaptableObject) {
        // Only LanguageKind objects get a decision, true when they equal this contributor's kind;
        // any other object yields null.
        if (adaptableObject instanceof LanguageKind) {
            return this.getLanguageKind().equals(adaptableObject);
        }
        return null;
    }

    /**
     * Custom describe value for history items
     *
     * @param historyItem
     *            the history item to describe
     * @return describation value for history items
     */
    @Override
    public String getTreeLabelDefault(HistoryItem historyItem) {
        // Items that are not VHHistoryItem, and items without an object qualified name, get an
        // empty label.
        if (!(historyItem instanceof VHHistoryItem)) {
            return "";
        }
        VHHistoryItem vhItem = (VHHistoryItem) historyItem;
        RfElementPath objectQName = vhItem.getObjectQName();
        if (objectQName == null) {
            return "";
        }
        String outItem = objectQName.toNiceString();
        // Without a timestamp only the element path is shown; with one, the label gets a runtime
        // snapshot suffix, worded as failed unless the elaboration status is SUCCESS.
        if (vhItem.getTimestamp() == null || vhItem.getTimestamp().isEmpty()) {
            // ignore runtime part
            return outItem;
        } else {
            // show runtime elab part too
            outItem += vhItem.getUvmElabStatus() == VHHistoryItemUVMElabStatus.SUCCESS ? " - runtime elab snapshot @"
                    + historyItem.getTimestamp() : " - runtime elab failed snapshot @" + historyItem.getTimestamp();
        }
        return outItem;
    }

    /**
     * Set interpreter mode for Verification Hierarchy view
     */
    @Override
    public void refreshView() {
        VerificationHierarchyView vhview = (VerificationHierarchyView) ViewsManager.INSTANCE
                .getViewByID("ro.evvono.dvt.ui.views.VerificationHierarchyView");
        vhview.onBuildEvent(BuildEvents.INTERPRETER_MODE);
    }

    @Override
    public List<GoToInfo> computeGoToInfoList(Object iSelectedObject) {

        // Selections may arrive as tree paths or as raw model objects; paths are unwrapped to
        // their element.
        Object model = (iSelectedObject instanceof TreePath) ? ((TreePath) iSelectedObject).getElement()
                : iSelectedObject;
        if(model instanceof RfXvmVifPort) {
            RfXvmVifPort portObj = (RfXvmVifPort) model;
            // For an RfXvmVifPort the create-call location wins, and the declaration is the
            // fallback.
            if(portObj.getCreateCallGoToInfo() != null) {
                return Collections.singletonList(portObj.getCreateCallGoToInfo());
            } else {
                return Collections.singletonList(portObj.getDeclarationGoToInfo());
            }
        }

        // Anything that is not a component, or a project that has no Verilog project, gets null.
        if (!(model instanceof IXXVMComponent)) {
            return null; // try default behavior
        }
        IProject project = LSManager.INSTANCE.getIProject();
        if(XVlogContributorUtils.getVlogProject(project) == null) {
            return null;
        }
        IXXVMComponent compModel = (IXXVMComponent) model;
        GoToInfo retVal = null;

        // A path whose parent prints as "/" is a top-level node, which jumps to the declaration;
        // every deeper node jumps to the definition.
        if (iSelectedObject instanceof TreePath && ((TreePath) iSelectedObject)
                .getParent() != null && "/".equals(((TreePath) iSelectedObject)
                        .getParent().toString())) {
            retVal = compModel.getDeclarationInfo();
            return Collections.singletonList(retVal);
        }

        retVal = compModel.getDefinitionInfo();
        // A missing definition yields null rather than a list holding null.
        return retVal == null ? null : Collections.singletonList(retVal);
    }

    @Override
    public void deactivate() {
        resetView();
        Object vhview = ViewsManager.INSTANCE
                .getViewByID("ro.evvono.dvt.ui.views.VerificationHierarchyView");
        // The failed event is sent only if the view is found and is a VerificationHierarchyView.
        if (vhview instanceof VerificationHierarchyView) {
            ((VerificationHierarchyView) vhview).onBuildEvent(BuildEvents.INTERPRETER_FAILED);
        }
    }

    @Override
    public String getTreeLabelText(HistoryItem historyItem) {
        if (historyItem == null) {
            return "";
        }
        String realname = historyItem.getText();
        // Only the last dot-separated component is kept: for text "top.env" the label is "env [UVM
        // Elaboration Model]".
        String[] comps = DVTStringUtil.splitLiteral(".", realname);
        String title = "";
        title = comps[comps.length - 1] + " [UVM Elaboration Model]";
        return title;
    }

    /**
     * Update current breadcrumb from the ACTION event from verification add-on
     */
    @Override
    protected void updateBreadcrumb(String docPath, IProject prj, List<BreadcrumbSegment> breadcrumbs) {
        // Trigger the breadCrumb update
        Location ideFile = new Location(LSUtils.INSTANCE.convertFilePathToFileURI(docPath), new Range(new Position(0, 0), new Position(0, 0)));
        // Update always the current breadcrumb view
        TreePath ret = TreePathUtils.createPathFromBreadcrumbs(breadcrumbs, VlogVHBreadcrumbUtils.getInstance().getVHLabelProvider());
        // Nothing is sent when the breadcrumbs cannot be turned into a tree path.
        if(ret == null) {
            return;
        }

        // The position is the document start (0,0) from the location built above; the hierarchy
        // location travels in the tree path.
        TextDocumentPositionParams tdpp = new TextDocumentPositionParams(new TextDocumentIdentifier(ideFile.getUri()),
                ideFile.getRange().getStart());
        UpdateBreadcrumbVHParams params = new UpdateBreadcrumbVHParams(
                tdpp, UpdateBreadcrumbContext.LOGVIEWER_HYPERLINK, 0, ret, true);
        BreadcrumbManager.INSTANCE.updateBreadcrumb(params);
    }
}
