package ro.evvono.dvt.diagrams.ch.utils;

import java.util.HashSet;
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
 * Stateless singleton that hides helper FIFOs and their links from a component hierarchy model.
 */
public enum CHPermanentFilter {
	INSTANCE;

	private final static String analysisImpPortName = "uvm_analysis_imp";
	private final static String analysisExportPortName = "analysis_export";
	private final static String sqrRspAnalysisFifoName = "sqr_rsp_analysis_fifo";
	private final static String uvmTlmFifoName = "uvm_tlm_fifo";

	/**
	 * Hides the non-relevant uvm_tlm_fifo containers from the diagram and
	 * disconnects the analysis export of the sqr_rsp_analysis_fifo containers.
	 * 
	 * @param chRoot - {@link CHRoot} model
	 * @param monitor - progress monitor
	 * @return the {@link CHRoot} model with the non-relevant containers filtered out
	 * @throws DCanceledException 
	 */
	public CHRoot filter(CHRoot chRoot, DProgressMonitor monitor) throws DCanceledException {

		monitor.checkCanceled();
		// first visit the containers to mark the ones to be removed
		HashSet<Object> nonRelevantObjs = new HashSet<>();

		// The depth is read once, before pruning, and used as the limit for both passes.
		final int totalDepth = chRoot.getMaxDepth();

		// The first pass only marks objects, returning false so nothing is hidden yet; hiding
		// happens in the second pass.
		visitRoot(chRoot, totalDepth,
				cont -> {
					if (uvmTlmFifoName.equals(cont.getTypeName(chRoot.getLanguage(), true))) {
						if (sqrRspAnalysisFifoName.equals(cont.getName())) {
							// find the analysis_export port of type uvm_analysis_imp
							CHPort analysisImpPort = findPort(cont, analysisExportPortName,
									analysisImpPortName, chRoot.getLanguage());
							// Only a single connection is detached; with zero or several the ports
							// are left as they are.
							if (analysisImpPort != null && analysisImpPort.getConnections().size() == 1) {
								CHConnection connFound = analysisImpPort.getConnections().iterator().next();
								// disconnect the connection from both ports
								nonRelevantObjs.add(connFound);
								CHPort src = connFound.getSource();
								CHPort dest = connFound.getTarget();
								// Removed from both ends so neither port keeps a dangling link; a
								// port left with no links is hidden.
								src.getConnections().remove(connFound);
								dest.getConnections().remove(connFound);
								if (src.getConnections().isEmpty()) {
									src.setVisible(false, true);
									src.setExpanded(false);
								}
								if (dest.getConnections().isEmpty()) {
									dest.setVisible(false, true);
									dest.setExpanded(false);
								}
							}
						}
						// Visibility is updated before the relevance check so the check sees
						// detached ports as hidden.
						CHUtils.updateVisibility(cont);
						if (!CHUtils.isRelevant(cont)) {
							nonRelevantObjs.add(cont);
						}
					}
					return false;
				}, null, null, monitor);

		// reduce the tree, hiding the marked objects
		visitRoot(chRoot, totalDepth, cont -> nonRelevantObjs.contains(cont),
				port -> nonRelevantObjs.contains(port),
				conn -> nonRelevantObjs.contains(conn), monitor);

		// verify if the design contains anything relevant if not remove the design
		CHDesign chDesign = chRoot.getDesign();
		// The design is disabled only if it and all its children are not relevant.
		if (chDesign != null && !CHUtils.hasRelevantChildren(chDesign) && !CHUtils.isRelevant(chDesign)) {
			chDesign.setEnabled(false);
		}

		return chRoot;
	}

	private void visitRoot(CHRoot chRoot, int totalDepth, Predicate<CHContainer> containerPredicate,
			Predicate<CHPort> portPredicate,
			Predicate<CHConnection> connPredicate, DProgressMonitor monitor) throws DCanceledException {
		CHUVMComponent systemComponent = chRoot.getSystemComponent();
		// The system component is visited before the design; either may be absent.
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

	private boolean pruneContainer(CHContainer chContainer, int totalDepth, Predicate<CHContainer> containerPredicate,
			Predicate<CHPort> portPredicate,
			Predicate<CHConnection> connPredicate, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		// visit ports
		for (CHPort port : chContainer.getPorts()) {
			if (prunePort(port, totalDepth, portPredicate, connPredicate)) {
				port.setVisible(false, true);
				port.setExpanded(false);
			}
		}
		// visit children components
		for (CHContainer cont : chContainer.getChildren()) {
			if (pruneContainer(cont, totalDepth, containerPredicate, portPredicate, connPredicate, monitor)) {
				cont.setVisible(false, true);
				cont.setExpanded(false);
			}
		}

		if (containerPredicate != null) {
			return containerPredicate.test(chContainer);
		}
		return false;
	}

	private boolean prunePort(CHPort port, int totalDepth,
			Predicate<CHPort> portPredicate, Predicate<CHConnection> connPredicate) {
		if (connPredicate != null) {
			// visit connections
			for (CHConnection conn : port.getConnections()) {
				// Only connections chosen by the predicate are examined; ones ending at a
				// container with a hidden parent are left untouched.
				if (connPredicate.test(conn)) {
					CHPort src = conn.getSource();
					CHPort dest = conn.getTarget();
					if (src != null && dest != null) {
						CHContainer srcCont = src.getParent();
						CHContainer dstCont = dest.getParent();
						// skip connections whose ends have hidden parents
						if (!hasHiddenParent(srcCont) && !hasHiddenParent(dstCont)) {
							// hide the connection if either container is missing, too deep or not visible
							if (srcCont != null && dstCont != null && srcCont.getDepth() <= totalDepth
									&& dstCont.getDepth() <= totalDepth
									&& srcCont.isVisible() && dstCont.isVisible()) {
								continue;
							}
							conn.setVisible(false);
						}
					}
				}
			}
		}
		if (portPredicate != null) {
			return portPredicate.test(port);
		}
		return false;
	}

	private boolean hasHiddenParent(CHContainer cont) {
		if (cont == null) {
			return false;
		}
		CHContainer parent = cont.getParent();
		if (parent != null && parent.isHidden()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the first port matching both name and full type name, or null.
	 */
	private CHPort findPort(CHContainer cont, String portName, String portType, LanguageKind lang) {
		return cont.getPorts().stream().filter(
				port -> port.getName().equals(portName) && port.getTypeName(lang, true).equals(portType))
				.findFirst().orElse(null);
	}

}
