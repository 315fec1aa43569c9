/*
 * Hides and disables fixed UVM helper elements of a component-hierarchy model in place, in two
 * passes over the same tree that share one set of objects. The first pass hides nothing through
 * its predicate, but inside it, for TLM FIFOs, detaches the single analysis-export connection of
 * the sequencer response FIFO, calls CHUtils.hideUnconnectedPorts, and records the detached
 * connection and any FIFO left without a visible port. The second pass hides and disables the
 * recorded containers and hides the recorded connections under depth and visibility rules. Last,
 * the design node is hidden when nothing under it is visible. Cancellation is checked on entry and
 * at every container visited.
 */
package ro.evvono.dvt.diagrams.ch.utils;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.model.CHConnection;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHDesign;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.model.CHUtils;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;

/**
 * Singleton that hides and disables fixed UVM plumbing in the hierarchy: TLM FIFOs with no visible
 * ports and the lone analysis-export link of the sequencer response FIFO.
 * <p>
 * Stateless singleton that hides helper FIFOs and their links from a component hierarchy model.
 */
public enum CHPermanentFilter {
	/**
	 * The single constant gives one shared instance; the class keeps only static constants, so
	 * calls share no mutable state.
	 */
	INSTANCE;


    /**
     * Compared with exact, case-sensitive equals against port and container names and labels.
     */
    private static final String ANALYSIS_IMP_TYPE = "uvm_analysis_imp";
    private static final String ANALYSIS_EXPORT_NAME = "analysis_export";
    private static final String SQR_RSP_FIFO_NAME = "sqr_rsp_analysis_fifo";
    private static final String TLM_FIFO_TYPE = "uvm_tlm_fifo";

    /**
     * Hides and disables selected objects of the root tree.
     */
    public CHRoot filter(CHRoot rootObject, DProgressMonitor monitor) throws DCanceledException {
        monitor.checkCanceled();

        Set<Object> objectsToDelete = new HashSet<>();

        // The root's index serves as the depth limit: a connection whose end container lies deeper
        // than this may be hidden in the second pass.
        int diagramDepth = rootObject.getIndex();
        // collect TLM FIFOs without visible ports and the single connection of a sequencer response FIFO's analysis export
        pruneTree(rootObject, diagramDepth,
                (CHContainer container) -> {
                    if (TLM_FIFO_TYPE.equals(container.getLabel(rootObject.getLanguage(), true))) {
                        if (SQR_RSP_FIFO_NAME.equals(container.getName())) {
                            CHPort remAnalysisExport = findPort(container, ANALYSIS_EXPORT_NAME, ANALYSIS_IMP_TYPE, rootObject.getLanguage());
                            // Only an export with exactly one connection is handled; with zero or
                            // several connections nothing is removed here.
                            if (remAnalysisExport != null && remAnalysisExport.getConnections().size() == 1) {
                                CHConnection connectionToDelete = remAnalysisExport.getConnections().iterator().next();
                                objectsToDelete.add(connectionToDelete);

                                CHPort source = connectionToDelete.getSource();
                                CHPort target = connectionToDelete.getTarget();

                                // The connection is removed from both ends at once; an end port
                                // left with no connections is hidden and disabled.
                                source.getConnections().remove(connectionToDelete);
                                target.getConnections().remove(connectionToDelete);

                                if (source.getConnections().isEmpty()) {
                                    source.setVisibleIf(false, true);
                                    source.setEnabled(false);
                                }
                                if (target.getConnections().isEmpty()) {
                                    target.setVisibleIf(false, true);
                                    target.setEnabled(false);
                                }
                            }
                        }

                        // Runs for every TLM FIFO, not only the response FIFO, and a FIFO with no
                        // visible port left is recorded for hiding.
                        CHUtils.hideUnconnectedPorts(container);
                        if (!CHUtils.hasVisiblePort(container)) {
                            objectsToDelete.add(container);
                        }
                    }

                    // Always false, so this pass hides nothing through pruneContainer itself; all
                    // its effects happen inside the lambda.
                    return false;
                },
                null, null,
                monitor);

        // The set holds only containers and connections, so the port predicate is false here for
        // every port; the set is filled fully before this pass reads it.
        pruneTree(rootObject, diagramDepth,
                (CHContainer container) -> objectsToDelete.contains(container),
                (CHPort port) -> objectsToDelete.contains(port),
                (CHConnection connection) -> objectsToDelete.contains(connection),
                monitor);


        // Runs after both passes so the design's visibility reflects the hides above.
        CHDesign design = rootObject.getDesign();

        if (design != null) {
            if (!CHUtils.hasVisibleChild(design) && !CHUtils.hasVisiblePort(design)) {
                design.setVisible(false);
            }
        }
        return rootObject;
    }

    private void pruneTree(CHRoot rootObject, int diagramDepth,
                           Predicate<CHContainer> containerPredicate, Predicate<CHPort> portPredicate, Predicate<CHConnection> connectionPredicate,
                           DProgressMonitor monitor) throws DCanceledException {
        // The component and the design are pruned separately; either may be null and is then
        // skipped. Their own predicate results are ignored, so neither top node is hidden here.
        CHUVMComponent component = rootObject.getComponent();
        if (component != null) {
            pruneContainer(component, diagramDepth, containerPredicate, portPredicate, connectionPredicate, monitor);
        }

        CHDesign design = rootObject.getDesign();
        if (design != null) {
            pruneContainer(design, diagramDepth, containerPredicate, portPredicate, connectionPredicate, monitor);
        }
    }

    /**
     * Applies the received predicates on the ports and sub-containers of the container,
     * and returns the result of the container predicate for the container itself.
     */
    private boolean pruneContainer(CHContainer container, int diagramDepth,
                                   Predicate<CHContainer> containerPredicate, Predicate<CHPort> portPredicate, Predicate<CHConnection> connectionPredicate,
                                   DProgressMonitor monitor) throws DCanceledException {
        // Throws DCanceledException if cancellation was requested, stopping the walk part way with
        // earlier hides already applied.
        monitor.checkCanceled();

        // hide / disable ports
        for (CHPort port : container.getPorts()) {
            // Order is ports first, then children, then the container's own test; a child is
            // hidden by its parent based on the child's return value.
            if (prunePort(port, diagramDepth, portPredicate, connectionPredicate)) {
                port.setVisibleIf(false, true);
                port.setEnabled(false);
            }
        }

        // hide / disable sub-containers
        for (CHContainer child : container.getChildren()) {
            if (pruneContainer(child, diagramDepth, containerPredicate, portPredicate, connectionPredicate, monitor)) {
                child.setVisibleIf(false, true);
                child.setEnabled(false);
            }
        }

        if (containerPredicate != null) {
            return containerPredicate.test(container);
        }
        return false;
    }

    /**
     * Each connection that passes the predicate is hidden only if it has both ends, neither end
     * container has an expanded parent, and at least one end container is null, deeper than
     * diagramDepth or not visible. Example with diagramDepth 2: ends at depths 3 and 1, both
     * visible, gives hidden; ends at depths 2 and 1, both visible, stay shown. The return value
     * then comes from the port predicate alone.
     */
    private boolean prunePort(CHPort port, int diagramDepth, Predicate<CHPort> portPred, Predicate<CHConnection> connectionPred) {
        if (connectionPred != null) {
            for (CHConnection connection : port.getConnections()) {
                if (connectionPred.test(connection)) {
                    CHPort source = connection.getSource();
                    CHPort target = connection.getTarget();

                    if (source != null && target != null) {
                        CHContainer sourceParent = source.getParent();
                        CHContainer targetParent = target.getParent();

                        if (!isParentHidden(sourceParent) && !isParentHidden(targetParent)
                                && (sourceParent == null
                                    || targetParent == null
                                    || sourceParent.getDepth() > diagramDepth
                                    || targetParent.getDepth() > diagramDepth
                                    || !sourceParent.isVisible()
                                    || !targetParent.isVisible())) {
                            connection.setVisible(false);
                        }
                    }
                }
            }
        }

        if (portPred != null) {
            return portPred.test(port);
        }
        return false;
    }

    /**
     * True only when the container has a parent and that parent reports isExpanded(); a null
     * container or one without a parent gives false.
     */
    private boolean isParentHidden(CHContainer container) {
        if (container == null) {
            return false;
        }

        if (container.getParent() != null) {
            if (container.getParent().isExpanded()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first port whose name and label for the language both match exactly, or null
     * when none does.
     */
    private CHPort findPort(CHContainer container, String portName, String portType, LanguageKind language) {
        return container.getPorts().stream()
                .filter(port -> port.getName().equals(portName) && port.getLabel(language, true).equals(portType))
                .findFirst().orElse(null);
    }


	private final static String analysisImpPortName = "uvm_analysis_imp";
	private final static String analysisExportPortName = "analysis_export";
	private final static String sqrRspAnalysisFifoName = "sqr_rsp_analysis_fifo";
	private final static String uvmTlmFifoName = "uvm_tlm_fifo";

	private void visitRoot(CHRoot chRoot, int totalDepth, Predicate<CHContainer> containerPredicate,
			Predicate<CHPort> portPredicate,
			Predicate<CHConnection> connPredicate, DProgressMonitor monitor) throws DCanceledException {
		CHUVMComponent systemComponent = chRoot.getComponent();
		if (systemComponent != null) {
			pruneContainer(systemComponent, totalDepth, containerPredicate, portPredicate, connPredicate,
					monitor);
		}
		CHDesign chDesign = chRoot.getDesign();
		if (chDesign != null) {
			pruneContainer(chDesign, totalDepth, containerPredicate, portPredicate, connPredicate,
					monitor);
		}
	}

	private boolean hasHiddenParent(CHContainer cont) {
		if (cont == null) {
			return false;
		}
		CHContainer parent = cont.getParent();
		if (parent != null && !parent.isVisible()) {
			return true;
		}
		return false;
	}

}
