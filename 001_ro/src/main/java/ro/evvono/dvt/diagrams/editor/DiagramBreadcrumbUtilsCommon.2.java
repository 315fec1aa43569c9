package ro.evvono.dvt.diagrams.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;

/**
 * Generator for the DV diagrams breadcrumb.
 */
public abstract class DiagramBreadcrumbUtilsCommon extends DHBreadcrumbUtils {

    /**
     * Generate the list of segments based on the current generated input.
     */
    public List<BreadcrumbSegment> getSegments(BreadcrumbInput input) {

        if(input == null) {
            // A null input, or one with no segments, gives null rather than an empty list.
            return null;
        }

        List<BreadcrumbSegment> segs = input.getSegments();
        if(segs == null || segs.isEmpty()) {
            return null;
        } else {
            List<BreadcrumbSegment> ret = new ArrayList<BreadcrumbSegment>();
            for(BreadcrumbSegment seg: segs) {
                // Remove the DV-root artificial segment
                if(ElementPath.$ROOT_NAME_PATH.equals(seg.getElement())) {
                    continue;
                }

                // Transform the whole path into the last segment
                ElementPath path = ElementPath.from(
                        ((ElementPath)seg.getElement()).lastSegment(), ".");
                ret.add(new BreadcrumbSegment(path));
            }

            return ret;
        }
    }


    /**
     * Check if breadcrumb has any matches.
     */
    protected boolean hasMatches(BreadcrumbInput input) {
        if(input == null) {
            return false;
        }
        return input.hasMatches();
    }

    /**
     * Force rebuild of breadcrumb input.
     */
    protected BreadcrumbInput buildBreadcrumb(IRfDesignElement element, DDiagramEditor editor, boolean refreshSegments) {

        IProject project = editor.getProject();
        if(project == null) {
            return null;
        }
        ELManager elMgr = RfMixedLangManager.getInstance().getELManager(project);
        if(elMgr == null) {
            return null;
        }

        // At most 2 instances are requested. That is enough to tell one instance from several.
        List<ELInstance> insList = elMgr.getModel().findInstances(element,
                !IRfNamedElement.ElementKind.VHDL_ARCHITECTURE.equals(element.getKind()), 2);

        if(insList.isEmpty()) {
            // Nothing to display in the breadcrumb
            return null;
        }

        // If only a single instance exists expand path for it.
        refreshPath(editor, false, element, insList.size() > 1, refreshSegments);

        // Generate the input
        return new BreadcrumbInput(project, createPathInput(insList.get(0).getPath(), editor), getConfiguration());
    }



    protected IRfDesignElement findDesignElement(DDiagramEditor editor) {
        // The project comes from the subclass here, while buildBreadcrumb uses the editor's own
        // project.
        IProject project = getCurrentProject();
        if(project == null) {
            return null;
        }
        ELManager elMgr = RfMixedLangManager.getInstance().getELManager(project);
        if(elMgr == null) {
            return null;
        }

        DDiagramEditorInput input = editor.getDiagramInput();
        if(input == null) {
            return null;
        }
        DDiagram diagram = input.getDiagram();
        if(!(diagram instanceof DTopPathDiagram)) {
            return null;
        }
        // Find the instance path
        ElementPath ePath = ((DTopPathDiagram)diagram).getElaborationPath();
        // Only diagrams with a non-empty elaboration path are resolved to a design element.
        if(ePath == null || ePath.isEmpty()) {
            return null;
        }

        ELInstance inst = elMgr.getModel().getInstance(ePath);
        if(inst == null) {
            return null;
        }

        // Get the design element for the instance
        IRfNamedElement elem = inst.getElement(true);
        if(!(elem instanceof IRfDesignElement)) {
            return null;
        }

        return (IRfDesignElement)elem;
    }

    /**
     * The project used to look up the design element of the diagram.
     */
    protected abstract IProject getCurrentProject();
}
