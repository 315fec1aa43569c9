package ro.evvono.dvt.diagrams.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLELInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;

public abstract class DMenuActionCommon extends Action implements DMenuItem {

    /** The working diagram of this context menu action */
    protected DDiagram diagram;

    /** The String to be modified in order to alter the context menu appearance. */
    protected String text;


    /**
     * @return The Diagram on which we perform the context menu operation.
     */
    public DDiagram getDiagram() {
        return diagram;
    }

    /**
     * Returns null when there is no elaboration manager, no breadcrumb, no elaborated prefix of
     * it, a non-path current element, the root path, or no elaborated instance for that path.
     */
    public TopInstanceResult getTopInstanceForGate(NLInstanceGate gate) {
        ELManager elaborationManager = RfMixedLangManager.getInstance().getELManager(getProject());
        if (elaborationManager == null)
            return null;
        BreadcrumbInput bk = getBreadcrumbInput();
        if (bk == null)
            return null;
        // Only the elaborated part of the breadcrumb can be resolved to an instance, so the lookup
        // uses the trimmed input.
        BreadcrumbInput trimmedBk = bk.truncateToElaborated();
        if (trimmedBk == null)
            return null;

        IRfBreadcrumbElement current = trimmedBk.getLast();
        if (!(current instanceof ElementPath)) {
            return null;
        }
        // The root path has no instance of its own, so it yields no result.
        if (ElementPath.$ROOT_NAME_PATH.equals(current)) {
            return null;
        }

        ELInstance startInstance = elaborationManager.getMemory().getInstance(((ElementPath) current).toElaborationForm());
        if (startInstance == null)
            return null;

        IRfInstanceElement rfElem = startInstance.getElement();
        ElementPath path = trimmedBk.getElementPath();
        return new TopInstanceResult(path, rfElem, trimmedBk.getSegments2(), Collections.singletonList(gate));

    }

    /**
     * Returns null only when no breadcrumb host exists; otherwise a result is always built, with a
     * null path and segments when the segment chain cannot end in an ElementPath.
     */
    public TopInstanceResult buildTopInstanceResult(NLAbstractBase gate, Set<NLAbstractBase> elements) {
        IDVTBreadcrumbHost bkHost = getBreadcrumbHost();
        if (bkHost == null)
            return null;
        IRfNamedElement element = null;
        NLInstanceGate nlGate;
        // For a port, the instance is the gate that owns the port's gate; otherwise the non-block
        // gate is assumed to be an NLInstanceGate and the cast fails if it is not.
        if (gate instanceof NLPort) {
            nlGate = gate.getGate().getOwnerGate();
        } else {
            nlGate = (NLInstanceGate) gate.getNonBlockGate();
        }
        List<NLAbstractBase> selectedGates = new ArrayList<>();
        for (NLAbstractBase e : elements) {
            // Depends on the type of gate, not of e: when the clicked item is a port, every
            // selected element is replaced by its gate.
            if (gate instanceof NLPort) {
                selectedGates.add(e.getGate());
            } else {
                selectedGates.add(e);
            }
        }
        List<BreadcrumbSegment> segments = null;
        BreadcrumbInput bkInput = getBreadcrumbInput();
        if (bkInput != null) {
            List<BreadcrumbSegment> newSegments = bkInput.getSegments2();
            if (newSegments == null) {
                newSegments = new ArrayList<>(2);
            }
            // The gate's segments are reversed in place, then those already in the breadcrumb are
            // dropped, so the appended tail continues the current breadcrumb without repeats.
            // Example: breadcrumb [A, B] and gate segments reversed to [A, B, C] gives [A, B, C].
            List<BreadcrumbSegment> segs = nlGate.getBreadcrumbSegments();
            if (segs != null) {
                Collections.reverse(segs);
                if (!newSegments.isEmpty()) {
                    segs.removeAll(newSegments);
                }
                newSegments.addAll(segs);
                segments = newSegments;
            }
        }
        if (nlGate instanceof NLELInstanceGate) {
            DiagramInstanceWrapper diw = nlGate.getUserDataAs(DiagramInstanceWrapper.class);
            // Elaborated gates carry a wrapper around the instance element; other gates carry the
            // named element directly as user data.
            element = diw.getInstanceElement();
        } else {
            element = nlGate.getUserDataAs(IRfNamedElement.class);
        }
        if (segments == null) {
            return new TopInstanceResult(null, element, null, selectedGates);
        }
        // The last segment decides the path; the list is never empty here because it holds at
        // least the gate's segments.
        BreadcrumbSegment s = segments.get(segments.size() - 1);
        if (s == null) {
            return new TopInstanceResult(null, element, null, selectedGates);
        }
        IRfBreadcrumbElement lastElement = s.getElement();
        if (!(lastElement instanceof ElementPath)) {
            return new TopInstanceResult(null, element, null, selectedGates);
        }
        return new TopInstanceResult((ElementPath)lastElement, element, segments, selectedGates);
    }

    protected BreadcrumbInput getBreadcrumbInput() {
        return DiagramBreadcrumbUtils.getBreadcrumbInput(DHBreadcrumbViewer.class, getBreadcrumbHost());
    }
    
    public int getScale(DDiagram schematicDiagram) {
        // Non-schematic diagrams use a scale of 1.
        return (schematicDiagram instanceof DSchematicDiagram)?((DSchematicDiagram) schematicDiagram).getDepth():1;
    }
    
    /**
     * The action to be executed when the item from the contextual menu
     * is clicked.
     */
    public abstract void run();

    /**
     * @return the project associated with the current input of a diagram editor
     */
    protected abstract IProject getProject();

    /**
     * @return The associated breadcrumb host of this menu action, if any
     */
    protected abstract IDVTBreadcrumbHost getBreadcrumbHost();

    /**
     * @return the breadcrumb segments of this menu action
     */
    protected abstract List<BreadcrumbSegment> getBreadcrumbSegments();

    /**
     * Add a new editor to the workspace
     * 
     * @param diagramEditorFactory
     *            object which lets us interact with the diagram workspace
     */
    protected abstract void addEditor(DDiagramEditorFactory diagramEditorFactory);

    /**
     * Add a new editor to the workspace
     * 
     * @param diagramEditorFactory
     *            object which lets us interact with the diagram workspace
     */
    protected abstract void addEditorWithFlag(DDiagramEditorFactory diagramEditorFactory, boolean isTemporary);

    /**
     * Replace editor with its new corresponding editor
     * 
     * @param diagramEditorFactory
     *            object which lets us interact with the diagram workspace
     * @param diagramEditor
     *            the editor to be closed because the new one takes its place
     */
    protected abstract void replaceEditor(DDiagramEditorFactory diagramEditorFactory, DDiagramEditor diagramEditor);

    public static class TopInstanceResult {
        private ElementPath path;
        private IRfNamedElement element;
        private List<BreadcrumbSegment> segments;
        private List<NLAbstractBase> gates;


        public TopInstanceResult(ElementPath path, IRfNamedElement element, List<BreadcrumbSegment> segments,
                List<NLAbstractBase> gates) {
            super();

            this.path = path;
            this.element = element;
            this.segments = segments;
            this.gates = gates;


        }

        public ElementPath getPath() {
            return path;
        }

        public IRfNamedElement getElement() {
            return element;
        }

        public List<BreadcrumbSegment> getSegments() {
            return segments;
        }

        public List<NLAbstractBase> getGates() {
            return gates;
        }


    }

}
