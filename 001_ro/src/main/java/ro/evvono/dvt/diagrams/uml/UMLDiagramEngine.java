/*
 * Builds the UML class-diagram graph in two stages: makeUMLModel fills and trims the given
 * UMLModel in place, then makeNewDiagram passes it to a UMLDiagramAdapter and a
 * UMLDiagramImporter, which produce a KNode root. Model construction first sets hidden classes
 * from the GUI filters and loads elements when the model holds no nodes. It then restores the
 * listed elements that still qualify, expands relations around each visible node and adds
 * inheritance edges. Cancellation is checked between steps and reported by returning null, not by
 * throwing.
 */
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
    /**
     * The single shared engine has no fields, so each call works only on the model passed in.
     */
    INSTANCE;

    /**
     * Returns null when makeUMLModel does, which covers cancellation and unparsable class lists;
     * otherwise the importer builds the graph named "Class Diagram" and may throw
     * DCanceledException itself.
     */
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
     * Mutates and returns parent itself; null means the monitor was canceled, the filter class
     * lists failed to parse, or filterElements or registerNodes gave up.
     */
    public UMLModel makeUMLModel(final UMLModel parent, final DProgressMonitor pm) {
        // automatically hide some predefined classes
        if (parent.getKind() != UMLModel.DiagramKind.COLLABORATION &&
                parent.getKind() != UMLModel.DiagramKind.INHERITANCE &&
                parent.getKind() != UMLModel.DiagramKind.DIRECT) {

            // Hidden classes are reset before the filters are read, so the UVM entries apply only
            // while the predefined hide-library filter is present; for the three excluded kinds
            // the earlier setting stays.
            parent.getConfiguration().setHiddenClasses(Collections.<String>emptyList());
            // auto-compute classes to be hidden based on the GUI filters
            List<GUIFilter> filters = DVTViewManager.getFilters(parent.getProject());
            if (filters != null) {
                for (GUIFilter guiFilter : filters) {
                    if (pm.isCanceled()) {
                        return null;
                    }
                    if (guiFilter.getType() == GUIFilter.FilterType.PREDEFINED &&
                            "guiFiltersHideUVMLibrary".equals(guiFilter.getName())) {
                        parent.getConfiguration().setHiddenClasses(Arrays.asList(new String[]{"__UVM", "__KEEP_SELECTED"}));
                    }
                }
            }
        }

        // Read before elements are loaded; the restore loop below walks this map's values.
        Map initial_nodes_list = parent.getElementsByName();

        // gather all types on the first build, while the model holds no nodes yet
        if (parent.nodes.isEmpty()) {
            logDebugMessage("=== UML === Gathering all types (START)");
            List<Object> referenceNeeded = parent.loadElements(parent.getProject(), pm);

            // Architecture and sequence diagrams take their starting classes from the title and
            // their mount points from the subtitle, both parsed as UMLFilterClass lists.
            if (parent.getKind() == UMLModel.DiagramKind.ARCHITECTURE ||
                    parent.getKind() == UMLModel.DiagramKind.SEQUENCE) {
                Collection<UMLFilterClass> initialPackage;
                Collection<UMLFilterClass> mountPointPackage;
                try {
                    initialPackage = UMLFilterClass.parseList(parent.getTitle());
                    mountPointPackage = UMLFilterClass.parseList(parent.getSubtitle());
                } catch (UMLFilterClass.InvalidStringRepresentationException e) {
                    DVTLogger.INSTANCE.logDebug("Invalid UVM Diagram classes found");
                    return null;
                }

                // The filtered classes join the selection before registerNodes runs, so they are
                // available to the later node and edge steps.
                Collection<Object> kindFiles = parent.filterElements(initialPackage, mountPointPackage, pm);
                if (kindFiles == null) {
                    return null;
                }
                parent.addSelection(kindFiles);

                if (!registerNodes(parent, referenceNeeded, pm)) {
                    return null;
                }
            } else {
                // Map.replace only updates keys that are already present, so registering against
                // an empty map would change nothing and is skipped.
                if (!parent.getElementsByName().isEmpty() && !registerNodes(parent, referenceNeeded, pm)) {
                    return null;
                }
            }

            logDebugMessage("=== UML === Gathering all types (END)");
        }

        if (pm.isCanceled()) {
            return null;
        }

        // Each listed element is kept only if the model still preserves or includes it; kept ones
        // are made visible, selected and re-added, and the rest are dropped from the map through
        // the iterator.
        parent.pruneNodes();
        if (initial_nodes_list.size() > 0) {
            Iterator n = initial_nodes_list.values().iterator();
            while (n.hasNext()) {
                if (pm.isCanceled()) {
                    return null;
                }
                Object referent = n.next();
                // detects stale nodes
                if (parent.isPreserved(referent) || parent.isIncludedElement(referent)) {
                    UMLNode umlNode = parent.findNode(referent);
                    umlNode.setVisible(true);
                    umlNode.setSelected(true);
                    parent.addNode(umlNode);
                } else {
                    n.remove();
                }
            }
        }
        logDebugMessage("=== UML === Created initial nodes (" + parent.getElementsByName().size() + ")");

        // Iterates a copy of the keys so the expansion calls may change parent.nodes without
        // disturbing the loop; only nodes present at the start are visited.
        for (UMLNode iNode : new ArrayList<>(parent.nodes.keySet())) {
            if (pm.isCanceled()) {
                return null;
            }
            // Only visible nodes are expanded; the mark is cleared first, and
            // collectRelatedElements gets a new empty set for each node.
            if (iNode.isVisible()) {
                iNode.setMarked(false);
                parent.expandOutgoing(iNode);
                parent.expandIncoming(iNode);
                parent.collectRelatedElements(iNode, new LinkedHashSet<>());
            }
        }
        logDebugMessage("=== UML === Inheritance Edges: " + parent.takeInheritanceCount());
         logDebugMessage("=== UML === Association Edges:" + parent.takeAssociationCount());
         logDebugMessage("=== UML === New Nodes:" + parent.takeAddedNodeCount());

        if (pm.isCanceled()) {
            return null;
        }

        // generalization edges of auxiliary nodes; duplicated edges merge as the model keys edges by themselves
        parent.createInheritanceEdges(pm);

        logDebugMessage("=== UML === End of model construction");

        return parent;
    }

    /**
     * Updates the value stored under each loaded element's unique key; because Map.replace ignores
     * absent keys, elements not already listed are not added. Returns false only on cancellation.
     */
    private boolean registerNodes(final UMLModel parent, final List<Object> referenceNeeded, final DProgressMonitor pm) {
        Map initial_nodes_list = parent.getElementsByName();
        for (Object iCi : referenceNeeded) {
            if (pm.isCanceled()) {
                return false;
            }
            initial_nodes_list.replace(parent.getUniqueKey(iCi), iCi);
        }
        return true;
    }

    /**
     * Sends progress messages to the info log, but only while the logger is in debug mode.
     */
    private void logDebugMessage(String message) {
        if (DVTLogger.INSTANCE.isDebugMode()) {
            DVTLogger.INSTANCE.logInfo(message);
        }
    }
}
