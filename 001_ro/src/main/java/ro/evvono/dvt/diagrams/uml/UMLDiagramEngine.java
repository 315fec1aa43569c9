package ro.evvono.dvt.diagrams.uml;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.IDiagramEngine;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.diagrams.uml.preferences.UMLFilterClass;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.GUIFilter;
import ro.evvono.dvt.ui.views.DVTViewManager;

/**
 * Diagram engine for UML class diagrams.
 */
public enum UMLDiagramEngine implements IDiagramEngine {
    INSTANCE;

    @Override
    public KNode makeNewDiagram(UMLModel parent, DProgressMonitor pm) throws DCanceledException {

        UMLModel umlModel = makeUMLModel(parent, pm);
        if (umlModel == null) {
            return null;
        }

        UMLDiagramAdapter umlDiagramAdapter = new UMLDiagramAdapter(umlModel);
        UMLDiagramImporter importer = new UMLDiagramImporter(umlDiagramAdapter);
        return importer.importDiagram("Class Diagram", umlModel, pm);
    }


    /**
     * Builds the model in place on the given parent and returns it, or null when canceled or when
     * the architecture or sequence class lists fail to parse. Callers must treat null as "no
     * diagram".
     */
    public UMLModel makeUMLModel(final UMLModel parent, final DProgressMonitor pm) {
        // automatically hide some predefined classes
        if (parent.getDiagramKind() != UMLModel.DiagramKind.COLLABORATION &&
                parent.getDiagramKind() != UMLModel.DiagramKind.INHERITANCE &&
                parent.getDiagramKind() != UMLModel.DiagramKind.DIRECT) {

            // The hidden list is cleared first so that a filter that has since been switched off
            // stops hiding classes; only an active UVM library filter sets it again.
            parent.getConfiguration().setHiddenClasses(Collections.<String>emptyList());
            // auto-compute classes to be hidden based on the GUI filters
            List<GUIFilter> filters = DVTViewManager.getGUIFilters(parent.getContext());
            if (filters != null) {
                for (GUIFilter guiFilter : filters) {
                    if (pm.isCanceled()) {
                        return null;
                    }
                    if (guiFilter.getType() == GUIFilter.FilterType.PREDEFINED &&
                            "guiFiltersHideUVMLibrary".equals(guiFilter.getId())) {
                        parent.getConfiguration().setHiddenClasses(Arrays.asList(new String[]{"__UVM", "__KEEP_SELECTED"}));
                    }
                }
            }
        }

        // This is the live map from the model, not a copy, so the stale entries removed below are
        // also dropped from the model's initial nodes.
        Map initial_nodes_list = parent.getInitialNodes();

        // gather all types when requested by the model
        if (parent.isGatherAllTypes()) {
            logDebugMessage("=== UML === Gathering all types (START)");
            List<Object> referenceNeeded = parent.gatherAllTypes(parent.getContext(), pm);

            if (parent.getDiagramKind() == UMLModel.DiagramKind.ARCHITECTURE ||
                    parent.getDiagramKind() == UMLModel.DiagramKind.SEQUENCE) {
                Collection<String> initialPackage;
                Collection<String> mountPointPackage;
                try {
                    initialPackage = UMLFilterClass.parseStringRepresentation(parent.getInitialClasses());
                    mountPointPackage = UMLFilterClass.parseStringRepresentation(parent.getMountPointClasses());
                } catch (UMLFilterClass.InvalidStringRepresentationException e) {
                    DVTLogger.INSTANCE.logDebug("Invalid UVM Diagram classes found");
                    return null;
                }

                // Kind files are stored on the model before registerNodes runs, so they are
                // available to the later node and edge steps.
                Collection<Object> kindFiles = parent.collectKindFiles(initialPackage, mountPointPackage, pm);
                parent.setKindFiles(kindFiles);

                if (!registerNodes(parent, referenceNeeded, pm)) {
                    return null;
                }
            } else {
                // Registration is skipped when there are no initial nodes; registerNodes only
                // replaces existing keys, so it would add nothing anyway.
                if (!parent.getInitialNodes().isEmpty() && !registerNodes(parent, referenceNeeded, pm)) {
                    return null;
                }
            }

            parent.setReferencedTypes(referenceNeeded);
            // Cleared so that later rebuilds of the same model reuse the referenced types instead
            // of gathering them again.
            parent.setGatherAllTypes(false);
            logDebugMessage("=== UML === Gathering all types (END)");
        }

        if (pm.isCanceled()) {
            return null;
        }

        // The reset happens only after gathering, because the gathered references are already
        // written into the initial node map that is read next.
        parent.reset();
        if (initial_nodes_list.size() > 0) {
            Iterator n = initial_nodes_list.values().iterator();
            while (n.hasNext()) {
                if (pm.isCanceled()) {
                    return null;
                }
                Object referent = n.next();
                // detects stale nodes
                if (parent.isValidType(referent) || parent.isValidTypeReference(referent)) {
                    UMLNode umlNode = parent.getNode(referent);
                    umlNode.setVisible(true);
                    parent.addNode(umlNode);
                } else {
                    // Removal goes through the iterator, which is the only way to drop entries
                    // during the loop without a ConcurrentModificationException.
                    n.remove();
                }
            }
        }
        logDebugMessage("=== UML === Created initial nodes (" + parent.getInitialNodes().size() + ")");

        // A snapshot of the keys is taken because expandNode and the edge creators can add nodes
        // to the map while this loop runs.
        for (UMLNode iNode : new ArrayList<>(parent.nodes.keySet())) {
            if (pm.isCanceled()) {
                return null;
            }
            if (iNode.isVisible()) {
                iNode.setMarked(false);
                parent.createInheritanceEdges(iNode);
                parent.createAssociationEdges(iNode);
                // Each visible node gets its own empty visited set, so expansion from one node is
                // not cut short by another node's expansion.
                parent.expandNode(iNode, new LinkedHashSet<>());
            }
        }
        logDebugMessage("=== UML === Inheritance Edges: " + parent.getInheritanceEdges());
         logDebugMessage("=== UML === Association Edges:" + parent.getAssociationEdges());
         logDebugMessage("=== UML === New Nodes:" + parent.getNewNodes());

        if (pm.isCanceled()) {
            return null;
        }

        // detect and merge duplicated generalization edges
        parent.mergeDuplicateInheritanceEdges(pm);
        // detect and merge duplicated association edges
        parent.mergeDuplicateAssociationEdges(pm);

        logDebugMessage("=== UML === End of model construction");

        return parent;
    }

    /**
     * Returns false only on cancel. Map.replace never adds a key, so references without an initial
     * node entry are ignored.
     */
    private boolean registerNodes(final UMLModel parent, final List<Object> referenceNeeded, final DProgressMonitor pm) {
        Map initial_nodes_list = parent.getInitialNodes();
        for (Object iCi : referenceNeeded) {
            if (pm.isCanceled()) {
                return false;
            }
            initial_nodes_list.replace(parent.getNodeKey(iCi), iCi);
        }
        return true;
    }

    private void logDebugMessage(String message) {
        if (DVTLogger.INSTANCE.isDebugMode()) {
            DVTLogger.INSTANCE.logInfo(message);
        }
    }
}
