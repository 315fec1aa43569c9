/*
 * Verilog side of the verification hierarchy view. It labels history entries by their object path
 * and resolves source locations for ports, object instances and objects. It also turns a parent
 * path plus port path into a breadcrumb update sent to the breadcrumb manager.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.editor.VHDiagramBreadcrumbUtils;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbVHParams;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtilsBase;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmPort;
import ro.evvono.vlogdt.ui.editor.VlogVHBreadcrumbUtils;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Class contributing to the Verification Hierarchy view of the UVM source code
 * files. It defines how the tree nodes should interpret or validate the source
 * of their UVM Verification Hierarchy viewer.
 */
public class VlogVHViewContributor extends VlogVHViewContributorCommon {
    @Override
    public String getTreeLabelDefault(HistoryItem pItem) {
        // A history item that is not a VHHistoryItem, or that has no qualified name, gets an empty
        // label.
        if (pItem instanceof VHHistoryItem) {
            RfElementPath qName = ((VHHistoryItem) pItem).getObjectQName();
            if (qName == null) {
                return "";
            }

            return qName.toNiceString();
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<GoToInfo> computeGoToInfoList(Object obj) {
        // The input is unwrapped first: a tree path gives its last segment, and a wrapper gives
        // its reflection element. Anything else is used as is.
        Object o = null;
        if (obj instanceof TreePath) {
            o = ((TreePath) obj).getLastSegment();
        } else if (obj instanceof IDVTElementWrapper) {
            IDVTElementWrapper wrapper = (IDVTElementWrapper) obj;
            o = wrapper.getRfElement();
        } else {
            o = obj;
        }
        if (o instanceof RfXvmPort) {
            // A port resolves to the source of its field.
            return Collections.singletonList(GoToInfo.sourceOf(((RfXvmPort) o).getRfField()));
        } else if (o instanceof RfXvmObjectInstance) {
            RfXvmObjectInstance rfXvmObjectInstance = (RfXvmObjectInstance) o;
            // An instance collects the GoToInfos of every create call. If it has no create calls,
            // or none of them yields infos, the result is null rather than an empty list.
            List<RfXvmFactory.XVMCreateCall> createCalls = rfXvmObjectInstance.getCreateCalls();
            if (createCalls == null || createCalls.isEmpty())
                return null;

            List<GoToInfo> infos = new ArrayList<>();
            for (RfXvmFactory.XVMCreateCall xvmCreateCall : createCalls) {
                GoToInfo[] callInfos = xvmCreateCall.getGoToInfos();
                if (callInfos != null) {
                    Collections.addAll(infos, callInfos);
                }
            }
            if (infos.isEmpty())
                return null;
            return infos;
        } else if (o instanceof RfXvmObject) {
            // An object links to its class through a hyperlink built for the language server
            // manager's project. The GoToInfo takes the action's path, line and element name, with
            // -1 in the other position fields.
            RfNamedElementActionHyperlink daiLink = RfUtilsBase.createHyperlink(((RfXvmObject) o).getRfClass(),
                    LSManager.INSTANCE.getIProject(), null);
            if (daiLink == null)
                return null;
            IAction action = daiLink.getAction();
            if (action == null)
                return null;
            return Collections.singletonList(new GoToInfo(action.getPath(), -1, -1, action.getLine(), -1,
                    action.getElementName(), this.getLanguageKind()));
        }
        return null;
    }

    @Override
    protected Boolean adaptsToOverride(Object arg0) {
        // A LanguageKind argument gives true only when it equals this contributor's language. Any
        // other argument gives null.
        if (arg0 instanceof LanguageKind) {
            return getLanguageKind().equals(arg0);
        }
        return null;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void setPortMarkerDefault(List<String> pParentPath, List<String> pPortPath, String pFilePath,
            IProject pIProject) {
        // The steps run in order: build the XVM path, deserialize it with the Verilog breadcrumb
        // serializer, turn the result into a tree path, then send the update. Each step returns
        // quietly when it gets null or an empty result, so nothing is sent unless every stage
        // succeeds.
        RfXvmFactory.XVMPath xvmPath = RfVHUtils.buildXvmPath(pParentPath, pPortPath);

        if (xvmPath == null) {
            return;
        }

        IBreadcrumbSerializer serializer = VHDiagramBreadcrumbUtils.forLanguage(LanguageKind.VLOG).getSerializer();

        if (serializer == null) {
            return;
        }

        List shadowList = serializer.deserialize(xvmPath, pIProject);
        if (shadowList == null || shadowList.isEmpty()) {
            return;
        }

        // The location is position 0,0 of the given file, not the port's own line.
        Location location = new Location(LSUtils.INSTANCE.convertFilePathToFileURI(pFilePath), new Range(new Position(0, 0), new Position(0, 0)));
        TreePath path = TreePathUtils.createPathFromBreadcrumbs(shadowList, VlogVHBreadcrumbUtils.getInstance().getVHLabelProvider());
        if (path == null) {
            return;
        }

        TextDocumentPositionParams tparams = new TextDocumentPositionParams(new TextDocumentIdentifier(location.getUri()), location.getRange().getStart());
        UpdateBreadcrumbVHParams request = new UpdateBreadcrumbVHParams(tparams, UpdateBreadcrumbContext.LOGVIEWER_HYPERLINK, 0, path, true);
        BreadcrumbManager.INSTANCE.updateBreadcrumb(request);
    }
}
