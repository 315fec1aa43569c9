/*
 * Builds and inspects breadcrumb input for diagram editors on top of DHBreadcrumbUtils. The
 * look-up methods resolve the path stored in a top-path diagram through the project's elaboration
 * memory, obtained from RfMixedLangManager, and return the design element behind that instance.
 * The builder methods then search the same memory for instances of a design element, call
 * refreshPath with whether more than one was found, and wrap the first instance's path in a
 * BreadcrumbInput. The segment methods turn an input's segments into short ones, dropping the root
 * segment and keeping only each path's last part. Subclasses supply the project through getProject
 * and getCurrentProject.
 */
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
 * Common breadcrumb helper for diagram editors.
 * <p>
 * Generator for the DV diagrams breadcrumb.
 */
public abstract class DiagramBreadcrumbUtilsCommon extends DHBreadcrumbUtils {



    /**
     * Replaces each segment (except the root) by one holding only the last part of its path.
     */
    public List<BreadcrumbSegment> shortenSegments(BreadcrumbInput breadcrumbInput) {
        // A null input and a missing or empty segment list both give null rather than an empty
        // list, so callers must check for null.
        if (breadcrumbInput == null) {
            return null;
        }

        List< BreadcrumbSegment> segments = breadcrumbInput.getSegments2();
        if (segments == null || segments.isEmpty()) {
            return null;
        }

        List<BreadcrumbSegment> tempSegments = new ArrayList<>();
        for (BreadcrumbSegment segment : segments) {
            // The segment's element object itself is compared with $ROOT_NAME_PATH, so only a
            // segment holding that exact path value is dropped.
            if (ElementPath.$ROOT_NAME_PATH.equals(segment.getElement())) {
                continue;
            }
            // Every segment other than the root must hold an ElementPath, or the cast throws
            // ClassCastException; the new path is built from whatever lastSegment returns, with
            // "." as separator.
            ElementPath elementPath = ElementPath.from(((ElementPath) segment.getElement()).lastSegment(), ".");
            BreadcrumbSegment tempSegment = new BreadcrumbSegment(elementPath);
            tempSegments.add(tempSegment);
        }

        return tempSegments;
    }


    /**
     * False for a null input; otherwise the input's own isValid decides.
     */
    protected boolean isBreadcrumbEnabled(BreadcrumbInput breadcrumbInput) {
        if (breadcrumbInput == null) {
            return false;
        }
        return breadcrumbInput.isValid();
    }


    /**
     * Takes the project from the editor, not from getProject; a missing project or elaboration
     * manager gives null before any search is done.
     */
    protected BreadcrumbInput createBreadcrumbInput(IRfDesignElement topDesignElement, DDiagramEditor editor, boolean isFromFileElement) {
        IProject project = editor.getProject();
        if (project == null) {
            return null;
        }

        ELManager manager = RfMixedLangManager.getInstance().getELManager(project);
        if (manager == null) {
            return null;
        }

        // The flag is true for every element kind except VHDL architecture; the result is used
        // only for its first instance and for whether it holds more than one.
        final List<ELInstance> foundInst = manager.getMemory().findInstancesOf(
                topDesignElement,
                !IRfNamedElement.ElementKind.VHDL_ARCHITECTURE.equals(topDesignElement.getKind()),
                2);

        // With no instance found, null is returned and refreshPath is not called.
        if (foundInst.isEmpty()) {
            return null;
        }
        // refreshPath runs before the input is built, with true as its fourth argument only when
        // two or more instances were found.
        refreshPath(editor, false, topDesignElement, foundInst.size() > 1, isFromFileElement);

        // Only the first instance's path feeds the breadcrumb, even when several were found.
        return new BreadcrumbInput(
                project,
                createPathInput(foundInst.get(0).getPath(), editor),
                getSerializer());
    }


    /**
     * Each lookup in the chain returns null on failure: project from getProject, manager, diagram
     * editor input, a DTopPathDiagram, a non-empty element path, the instance at that path, and
     * finally a named element that is an IRfDesignElement.
     */
    protected IRfDesignElement findEditorElement(DDiagramEditor editor) {
        IProject project = getProject();
        if (project == null) {
            return null;
        }

        ELManager manager = RfMixedLangManager.getInstance().getELManager(project);
        if (manager == null) {
            return null;
        }

        DDiagramEditorInput editorInput = editor.getDiagramEditorInput();
        if (editorInput == null) {
            return null;
        }

        DDiagram diagram = editorInput.getDiagram();
        if (!(diagram instanceof DTopPathDiagram)) {
            return null;
        }

        ElementPath elementPath = ((DTopPathDiagram) diagram).getElementPath();
        if (elementPath == null || elementPath.isEmpty()) {
            return null;
        }

        ELInstance foundInstance = manager.getMemory().getInstance(elementPath);
        if (foundInstance == null) {
            return null;
        }

        IRfNamedElement foundElem = foundInstance.getNamedElement(true);
        if (!(foundElem instanceof IRfDesignElement)) {
            return null;
        }

        return (IRfDesignElement) foundElem;
    }


    /**
     * Supplies the project for findEditorElement.
     */
    protected abstract IProject getProject();


    /**
     * Generate the list of segments based on the current generated input.
     */
    public List<BreadcrumbSegment> getSegments(BreadcrumbInput input) {

        // Same transformation as shortenSegments: null for missing or empty input, otherwise every
        // non-root segment reduced to its last path part.
        if(input == null) {
            return null;
        }

        List<BreadcrumbSegment> segs = input.getSegments2();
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
                // Each result segment is a new BreadcrumbSegment, so the input's own segments are
                // left unchanged.
                ret.add(new BreadcrumbSegment(path));
            }

            return ret;
        }
    }


    /**
     * Check if breadcrumb has any matches.
     */
    protected boolean hasMatches(BreadcrumbInput input) {
        // False for a null input; otherwise the input's isValid result.
        if(input == null) {
            return false;
        }
        return input.isValid();
    }

    /**
     * Force rebuild of breadcrumb input.
     */
    protected BreadcrumbInput buildBreadcrumb(IRfDesignElement element, DDiagramEditor editor, boolean refreshSegments) {

        // Same steps as createBreadcrumbInput; refreshSegments reaches refreshPath in the last
        // position, where createBreadcrumbInput passes isFromFileElement.
        IProject project = editor.getProject();
        if(project == null) {
            return null;
        }
        ELManager elMgr = RfMixedLangManager.getInstance().getELManager(project);
        if(elMgr == null) {
            return null;
        }

        List<ELInstance> insList = elMgr.getMemory().findInstancesOf(element,
                !IRfNamedElement.ElementKind.VHDL_ARCHITECTURE.equals(element.getKind()), 2);

        if(insList.isEmpty()) {
            // Nothing to display in the breadcrumb
            return null;
        }

        // If only a single instance exists expand path for it.
        refreshPath(editor, false, element, insList.size() > 1, refreshSegments);

        // Generate the input
        return new BreadcrumbInput(project, createPathInput(insList.get(0).getPath(), editor), getSerializer());
    }



    /**
     * Same chain as findEditorElement, but through getCurrentProject, getDiagramInput, the
     * diagram's elaboration path and the instance's getElement; any failed step gives null.
     */
    protected IRfDesignElement findDesignElement(DDiagramEditor editor) {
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
        if(ePath == null || ePath.isEmpty()) {
            return null;
        }

        ELInstance inst = elMgr.getMemory().getInstance(ePath);
        if(inst == null) {
            return null;
        }

        // Get the design element for the instance
        IRfNamedElement elem = inst.getElement();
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
