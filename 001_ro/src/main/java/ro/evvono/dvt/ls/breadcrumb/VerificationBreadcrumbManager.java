/*
 * Answers breadcrumb queries for verification-hierarchy elements in the language server: child
 * lists, type labels, quick-pick items, other instances of a component, hyperlink paths and
 * refreshed component-hierarchy diagrams. Almost every public method first picks a
 * language-specific VHBreadcrumbUtils through getBreadcrumbUtilsForBreadcrumbElement and gives up
 * with an empty list, empty string, null or false when none applies. Quick-pick methods read the
 * shared quick-pick breadcrumb input owned by BreadcrumbManager.INSTANCE, and
 * computeParentQPElement also shortens it. Project context comes from LSManager.INSTANCE.
 */
package ro.evvono.dvt.ls.breadcrumb;

import com.google.re2j.Pattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.Location;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.diagrams.CHDiagramsManager;
import ro.evvono.dvt.ls.diagrams.DiagramsManager;
import ro.evvono.dvt.ls.extendedDataTypes.BreadcrumbQuickPickItem;
import ro.evvono.dvt.ls.extendedDataTypes.OtherInstanceWrapper;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbInstancePath;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbInstancePathsResult;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.edt.ui.editor.EVHBreadcrumbUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.editor.VlogVHBreadcrumbUtils;

public enum VerificationBreadcrumbManager {

    INSTANCE;

    /**
     * Separates the name part of a formatted element path from its type part; matches the literal
     * " : " text.
     */
    private static final Pattern DELIMITER_PATTERN = Pattern.compile(" : ");

    /**
     * Asks the utils to wrap the element, then walks the wrapper's children and lets
     * collectSegments append segments for every child with a non-null Rf element. The limit is
     * checked only after a child is processed, so one child adding several segments can push the
     * result past it: with limit 3 and two segments per child, the loop stops after the second
     * child with 4 entries, and even limit 0 still processes the first child.
     */
    public List<IRfBreadcrumbElement> getChildrenOf(IRfBreadcrumbElement element, int limit) {
        IProject project = LSManager.INSTANCE.getIProject();
        if (!(element instanceof IRfVHBreadcrumbElement)) {
            return Collections.<IRfBreadcrumbElement>emptyList();
        }
        VHBreadcrumbUtils utils = getBreadcrumbUtilsForBreadcrumbElement(element);
        if (utils == null) {
            return Collections.<IRfBreadcrumbElement>emptyList();
        }
        IDVTElementWrapper wrapper = utils.getElementWrapper(project, (IRfVHBreadcrumbElement) element);
        if (wrapper == null) {
            return Collections.<IRfBreadcrumbElement>emptyList();
        }
        List<IDVTElementWrapper> allChildren = wrapper.getAllChildren();
        if (allChildren == null || allChildren.isEmpty()) {
            return Collections.<IRfBreadcrumbElement>emptyList();
        }
        List<IRfBreadcrumbElement> children = new ArrayList<>();
        for (IDVTElementWrapper child : allChildren) {
            Object elem = child.getRfElement();
            if (elem == null) {
                continue;
            }
            utils.collectSegments(children, elem);
            if (children.size() >= limit) {
                break;
            }
        }
        return children;
    }

    /**
     * Utils are chosen from the first (root) element, and instance paths of the last element are
     * capped at 2 because only "more than one" matters here.
     */
    public boolean hasMultipleInstances(BreadcrumbInput input) {
        IRfBreadcrumbElement target = input.getLast();
        if (target == null) {
            return false;
        }
        IRfBreadcrumbElement root = input.getFirst();
        if (root == null) {
            return false;
        }
        VHBreadcrumbUtils utils = getBreadcrumbUtilsForBreadcrumbElement(root);
        if (utils == null) {
            return false;
        }
        VHBreadcrumbInstancePathsResult instances = utils.computeInstancePaths(root, (IRfVHBreadcrumbElement) target, 2, new NullProgressMonitor());
        if (instances == null || instances.paths.size() <= 1) {
            return false;
        }
        return true;
    }

    /**
     * Formatted labels look like "name : type"; splitting with limit 2 keeps everything after the
     * first delimiter, so "a : b : c" yields "b : c". The result is "" when no utils apply but
     * null when the label is empty or has no delimiter.
     */
    public String getType(IRfBreadcrumbElement element) {
        if (!(element instanceof IRfVHBreadcrumbElement)) {
            return "";
        }
        VHBreadcrumbUtils utils = getBreadcrumbUtilsForBreadcrumbElement(element);
        if (utils == null) {
            return "";
        }
        String label = utils.formatElementPath((IRfVHBreadcrumbElement) element);
        String type = null;
        if (label != null && !label.isEmpty()) {
            // the type is the part after the first " : "
            String[] split = DELIMITER_PATTERN.split(label, 2);
            if (split.length > 1) {
                type = split[1];
            }
        }
        return type;
    }

    /**
     * Locates the element relative to the segments of the shared quick-pick input; every failed
     * step, including an element without a name, yields null instead of an item.
     */
    public BreadcrumbQuickPickItem computeCurrentQPElement(IRfBreadcrumbElement element) {
        if (!(element instanceof IRfVHBreadcrumbElement)) {
            return null;
        }
        if (element.getName() == null) {
            return null;
        }
        List<BreadcrumbSegment> qpSegments = BreadcrumbManager.INSTANCE.getQPBCInput().getSegments2();
        if (qpSegments == null) {
            return null;
        }
        VHBreadcrumbUtils utils = getBreadcrumbUtilsForBreadcrumbElement(element);
        if (utils == null) {
            return null;
        }
        Location location = utils.locateElement((IRfVHBreadcrumbElement) element, qpSegments);
        if (location == null) {
            return null;
        }
        return buildQuickPickItem(element, location);
    }

    /**
     * Label defaults to the element name and description to its type; components instead use their
     * segment name, and the description is blanked when the component's declaration derives from
     * the test base class. The cast assumes a component's declaration is an RfClass. No item is
     * built when the label ends up null.
     */
    private BreadcrumbQuickPickItem buildQuickPickItem(IRfBreadcrumbElement element, Location location) {
        String label = element.getName();
        String description = getType(element);
        if (element instanceof IXXVMComponent) {
            IXXVMComponent comp = (IXXVMComponent) element;
            label = BreadcrumbInput.segmentName(comp);
            final RfClass declaration = (RfClass) comp.getDeclaration();
            if (hasUvmParent(declaration)) {
                description = "";
            }
        }
        return label != null ? new BreadcrumbQuickPickItem(label, description, location) : null;
    }

    /**
     * Appends to the caller's list rather than returning a new one; child items carry no location,
     * and null elements or items without a label are skipped.
     */
    public void computeQuickPickChildren(List<BreadcrumbQuickPickItem> children, List<IRfBreadcrumbElement> childrenElements) {
        for (IRfBreadcrumbElement element : childrenElements) {
            if (element == null) {
                continue;
            }
            BreadcrumbQuickPickItem item = buildQuickPickItem(element, null);
            if (item == null) {
                continue;
            }
            children.add(item);
        }
    }

    /**
     * An index of 0 (element already at the root) or any negative index gives no parent. Otherwise
     * the shared input is trimmed to indexOfElement + 1 segments before returning the parent: with
     * 5 segments and the element at index 2, two segments are removed and the item for index 1 is
     * returned. Later readers of the quick-pick input see the shortened path.
     */
    public BreadcrumbQuickPickItem computeParentQPElement(IRfBreadcrumbElement element) {
        BreadcrumbManager breadcrumbManager = BreadcrumbManager.INSTANCE;
        BreadcrumbInput qpBCInput = breadcrumbManager.getQPBCInput();
        int indexOfElement = VHBreadcrumbUtils.indexOf(element, qpBCInput);
        if (indexOfElement <= 0) {
            return null;
        }
        IRfBreadcrumbElement qpElement = qpBCInput.getElement(indexOfElement - 1);
        if (qpElement == null) {
            return null;
        }
        while (qpBCInput.getSegments2().size() > indexOfElement + 1) {
            qpBCInput.removeLast();
        }
        return buildQuickPickItem(qpElement, null);
    }

    /**
     * The host supplies utils for the VH breadcrumb viewer, and updateInput builds the breadcrumb
     * path leading to the hyperlink target from the current input.
     */
    public BreadcrumbHyperlinkWrapper computeHyperlinkBreadcrumb(BreadcrumbInput currentBreadcrumbInput, IDVTBreadcrumbHost host, IRfNamedElementAndScope elementAndScope, UpdateBreadcrumbContext context, IRegion wordRegion) {
        Object utils = host.getUtils(VHBreadcrumbViewer.class);
        if (!(utils instanceof VHBreadcrumbUtils)) {
            return null;
        }
        IRfNamedElement hyperlinkElement = elementAndScope.getIRfNamedElement();
        BreadcrumbInput pathInput = ((VHBreadcrumbUtils) utils).updateInput(
                LSManager.INSTANCE.getIProject(),
                currentBreadcrumbInput,
                hyperlinkElement,
                wordRegion,
                context
        );
        if (pathInput == null) {
            return null;
        }
        IRfBreadcrumbElement lastOfExpression = pathInput.getLast();
        List<IRfBreadcrumbElement> elements = currentBreadcrumbInput.getRelativeElements();
        if (elements == null) {
            return null;
        }
        // cut the path back to the previous occurrence of its last element
        if (elements.contains(lastOfExpression)) {
            // Dropping the trailing occurrence first makes the loop stop at the preceding equal
            // element rather than immediately.
            pathInput.removeLast();
            while (!(pathInput.getLast().equals(lastOfExpression))) {
                pathInput.removeLast();
            }
        }
        return new BreadcrumbHyperlinkWrapper(
                hyperlinkElement, elementAndScope.getScope(), null, pathInput
        );

    }

    /**
     * Unlike hasMultipleInstances, utils are chosen from the selected (last) element. With raw
     * set, the instance path objects are returned as they are; otherwise each becomes a wrapper
     * labelled with its path joined by " > ". A single path counts as no other instances and
     * yields an empty list; maxCount bounds how many paths are computed.
     */
    public List<? extends Object> getOtherInstances(BreadcrumbInput currentInput, int maxCount, boolean raw) {
        IRfBreadcrumbElement root = currentInput.getFirst();
        if (root == null) {
            return Collections.<IRfBreadcrumbElement>emptyList();
        }
        IRfBreadcrumbElement selected = currentInput.getLast();
        if (selected == null) {
            return Collections.<IRfBreadcrumbElement>emptyList();
        }
        VHBreadcrumbUtils utils = getBreadcrumbUtilsForBreadcrumbElement(selected);
        if (utils == null) {
            return Collections.<IRfBreadcrumbElement>emptyList();
        }
        VHBreadcrumbInstancePathsResult paths = utils.computeInstancePaths(root, (IRfVHBreadcrumbElement) selected, maxCount, new NullProgressMonitor());
        if (paths != null && paths.paths.size() > 1) {
            if (raw) {
                return paths.paths;
            }
            else {
                List<OtherInstanceWrapper> labels = new ArrayList<>();
                for (VHBreadcrumbInstancePath pathObj : paths.paths) {
                    labels.add(new OtherInstanceWrapper(pathObj.toElementPath().toString(" > "), null));
                }
                return labels;
            }
        }
        return Collections.<IRfBreadcrumbElement>emptyList();
    }

    /**
     * Compares by ElementPath equality, so the string array must describe the same segments as the
     * instance path; anything that is not an instance path is never selected.
     */
    public boolean isSelectedInstance(Object path, String[] currentInstancePath) {
        if (!(path instanceof VHBreadcrumbInstancePath)) {
            return false;
        }
        ElementPath currentPath = ElementPath.create(currentInstancePath);
        return currentPath.equals(((VHBreadcrumbInstancePath) path).toElementPath());
    }

    /**
     * Works only when the active diagram editor shows a CHDiagram2: a tree path is built from the
     * current segments with the Vlog label provider and a new diagram is created with the old
     * diagram's config.
     */
    public DDiagram updateSOIDiagram(List<BreadcrumbSegment> currentSegments, BreadcrumbInput currentInput, int fileIndex) {
        DDiagramEditor diagramEditor = DiagramsManager.INSTANCE.getActiveDiagramEditor();
        if (diagramEditor == null) {
            return null;
        }
        DDiagramEditorInput diagramEditorInput = diagramEditor.getDiagramEditorInput();
        if (diagramEditorInput == null) {
            return null;
        }
        DDiagram diagram = diagramEditorInput.getDiagram();
        if (!(diagram instanceof CHDiagram2)) {
            return null;
        }

        TreePath diagramNewIdPath = TreePathUtils.createPathFromBreadcrumbs(currentSegments, VlogVHBreadcrumbUtils.getInstance().getVHLabelProvider());

        ICHDiagram newDiagram = CHDiagramsManager.getInstance().createDiagram(diagramNewIdPath, ((CHDiagram2) diagram).getConfig());
        if (newDiagram == null) {
            return null;
        }

        // The old editor is closed only after the new diagram was created, so a failed creation
        // leaves it open.
        DiagramsManager.INSTANCE.closeDiagramEditor(fileIndex);
        // open an editor for the new diagram
        if (newDiagram.getWrapper() != null) {
            CHEditorFactory
                    .wrapDiagram(newDiagram)
                    .open();
        } else if (newDiagram instanceof CHDiagram) {
            CHEditorFactory
                    .forDiagram((CHDiagram) newDiagram)
                    .open();
        } else if (newDiagram instanceof CHDiagram2) {
            CHEditorFactory
                    .forDiagram2((CHDiagram2) newDiagram)
                    .open();
        }
        return newDiagram;
    }

    /**
     * Looks up the UVM test base class and falls back to the OVM one; when the project defines
     * neither, no class counts as derived from a test.
     */
    private boolean hasUvmParent(RfClass element) {
        RfProject rfProject = element.getRfProject();
        RfClass foundClass = rfProject.getClass("uvm_test", false);
        if (foundClass == null) {
            foundClass = rfProject.getClass("ovm_test", false);
        }
        if (foundClass == null) {
            return false;
        }

        return element.hasParent(foundClass);
    }

    /**
     * Components report their language directly; other elements go through their named element,
     * and a missing named element gives null. Only the E and VLOG languages have utils, so any
     * other language also yields null, which callers treat as nothing to show.
     */
    public VHBreadcrumbUtils getBreadcrumbUtilsForBreadcrumbElement(IRfBreadcrumbElement element) {
        if (!(element instanceof IRfVHBreadcrumbElement)) {
            return null;
        }
        LanguageKind language = LanguageKind.UNKNOWN;
        if (element instanceof IXXVMComponent) {
            language = ((IXXVMComponent) element).getLanguage();
        }
        else {
            IRfNamedElement namedElem = ((IRfVHBreadcrumbElement) element).getNamedElement();
            if (namedElem != null) {
                language = namedElem.getLanguageKind();
            }
            else {
                return null;
            }
        }
        switch (language) {
            case E:
                return EVHBreadcrumbUtils.getInstance();
            case VLOG:
                return VlogVHBreadcrumbUtils.getInstance();
            default:
                return null;
        }
    }

}
