package ro.evvono.dvt.diagrams.netlist.utils;

import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.INNER_VISIBLE;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_ENCLOSING_ACTION_SELECTED;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_FOCUSED;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_RELEVANT;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.IS_VISIBLE;
import static ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag.OUTER_VISIBLE;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate.NLInternalLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;

/**
 * Processes gates based on extended filters
 */
public class NLAdvancedFiltersProcessors {

	private NLAdvancedFiltersProcessors() {

	}

	/**
	 * Fewer than two gates means there is nothing to trace between, so the method returns without
	 * marking anything. Each gate is traced against the whole set, so paths ending at any other
	 * gate in the set get marked.
	 */
	public static void processGates(Set<NLInstanceGate> initialGates, NLConfig config, DProgressMonitor monitor)
			throws DCanceledException {
		checkCanceled(monitor);

		if (initialGates.size() < 2)
			return;

		// Shared across all initial gates: maps each logic gate on a marked path to the initial
		// gates whose paths ran through it.
		Map<NLLogicGate, Set<NLInstanceGate>> logicGateMap = new LinkedHashMap<>();

		for (NLInstanceGate initialGate : initialGates) {
			checkCanceled(monitor);

			NLUtils.makeGateVisible(initialGate);

			markEnclosingGates(initialGate, null, true, monitor);
			initialGate.setFlag(IS_RELEVANT);
			initialGate.setFlag(IS_FOCUSED);

			traceGate(initialGate, initialGates, null, null, new LinkedHashSet<NLPort>(), logicGateMap, config, monitor);

		}
	}

	public static void processGate(NLInstanceGate gate, NLConfig config, boolean markEnclosingGates,
			DProgressMonitor monitor, boolean addPathInitialPort) throws DCanceledException {
		checkCanceled(monitor);

		// Only instance, design, logic and bundle gates are expanded; other kinds and null are
		// ignored.
		if (gate == null || !(gate.getKind() == NLGateKind.INSTANCE || gate.getKind() == NLGateKind.DESIGN
				|| gate.getKind() == NLGateKind.LOGIC || gate.getKind() == NLGateKind.BUNDLE))
			return;

		NLUtils.makeGateVisible(gate);
		gate.setFlag(IS_RELEVANT);
		gate.setFlag(IS_FOCUSED);

		Set<NLInstanceGate> processedGates = new LinkedHashSet<NLInstanceGate>();

		// Parents of a focused gate are put into processedGates, so the later walk treats them as
		// already handled and does not descend into them.
		markEnclosingGates(gate, processedGates, true, monitor);

		// set of ports from where the recursion should start
		Set<NLAbstractBase> startLeftPorts = new LinkedHashSet<NLAbstractBase>();
		Set<NLAbstractBase> startRightPorts = new LinkedHashSet<NLAbstractBase>();

		// process each port
		for (NLPort port : gate.getPorts()) {
			checkCanceled(monitor);

			if (port.getDirection() == NLPortDirection.DIR_IN || port.getDirection() == NLPortDirection.DIR_INOUT) {
				processPort(port, startLeftPorts, processedGates, config, false, markEnclosingGates, monitor,
						addPathInitialPort);
			} else if (port.getDirection() == NLPortDirection.DIR_OUT) {
				processPort(port, startRightPorts, processedGates, config, false, markEnclosingGates, monitor,
						addPathInitialPort);
			}

		}
		gate = null;

	}

	/**
	 * Process the ports corresponding to the found connections
	 * 
	 * @throws DCanceledException
	 *             if the user cancels the processing
	 */
	public static void processPort(NLPort port, Set<NLAbstractBase> startLeftPorts, Set<NLInstanceGate> processedGates,
			NLConfig config, boolean processGatePorts, boolean markEnclosingGates, DProgressMonitor monitor,
			boolean addPathInitialPort) throws DCanceledException {
		checkCanceled(monitor);

		port.setFlag(OUTER_VISIBLE);

		// The same set holds ports, connections and gates already visited; the membership checks
		// keep cyclic netlists from recursing forever.
		if (startLeftPorts.contains(port))
			return;

		startLeftPorts.add(port);

		// process all connections of the port
		for (NLConnection connection : port.getOtherConnections()) {
			checkCanceled(monitor);

			// when processing gate ports, only follow connections of the port's
			// own gate
			if (!processGatePorts || connection.getGate().equals(port.getGate())) {
				processConnection(connection, port, startLeftPorts, processedGates, config, markEnclosingGates, monitor,
						addPathInitialPort);
			}

			// if connection is visible then mark the port as relevant
			if (connection.hasFlag(IS_VISIBLE)) {
				NLUtils.makeVisible(port);
				port.setFlag(IS_RELEVANT);
			}
		}
	}

	/**
	 * Process the ports corresponding to the found connections
	 * 
	 * @throws DCanceledException
	 *             if the user cancels the processing
	 */
	private static void processConnection(NLConnection connection, NLPort port, Set<NLAbstractBase> startLeftPorts,
			Set<NLInstanceGate> processedGates, NLConfig config, boolean markEnclosingGates, DProgressMonitor monitor,
			boolean addPathInitialPort) throws DCanceledException {
		checkCanceled(monitor);

		if (startLeftPorts.contains(connection))
			return;

		startLeftPorts.add(connection);

		NLPortDirection direction = port.getDirection();
		List<NLPort> endPorts = null;

		// True when the connection lies inside the port's gate; for such inner connections, source
		// and target roles are swapped below.
		boolean leftPort = connection.getGate().equals(port.getGate());

		// An inout port has no direction to follow, so every port on the connection is taken.
		if (direction == NLPortDirection.DIR_INOUT) {
			// process all the ports from the other end of the connection
			endPorts = new ArrayList<NLPort>(connection.getAllPorts());
		} else if (direction == NLPortDirection.DIR_IN) {
			if (!leftPort)
				endPorts = connection.getSourcePorts();
			else
				endPorts = connection.getTargetPorts();
		} else if (direction == NLPortDirection.DIR_OUT) {
			if (!leftPort)
				endPorts = connection.getTargetPorts();
			else
				endPorts = connection.getSourcePorts();
		}

		if (endPorts == null || endPorts.isEmpty())
			return;

		PORT: for (NLPort endPort : endPorts) {
			checkCanceled(monitor);

			endPort.setFlag(NLParameters.NLParametersFlag.IS_VISIBLE);

			// if the port is from the same gate then make it inner visible
			if (endPort.getGate().equals(connection.getGate())) {
				endPort.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
			} else {
				endPort.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
			}

			NLGate endGate = endPort.getGate();

			// process the logic gate only if required
			if (endGate instanceof NLInternalLogicGate) {
				// Internal logic gate ports stay visible but are not traversed unless enclosing
				// gates are being marked.
				if (!markEnclosingGates)
					continue PORT;
			}

			// process the connection only if a path is found
			if (!connection.hasFlag(IS_VISIBLE)) {
				NLUtils.makeVisible(connection);
				connection.setFlag(IS_RELEVANT);
			}

			NLUtils.makeGateVisible(endGate);
			endGate.setFlag(IS_RELEVANT);
			endPort.setFlag(IS_RELEVANT);

			// The walk stops at the top gate; it is marked but never expanded.
			if (endGate.isTop())
				continue PORT;

			markEnclosingGates(endGate, processedGates, false, monitor);

			// Unprocessed instances are entered through their inner connections; processed ones
			// are only followed outward.
			if (endGate.getKind() == NLGateKind.INSTANCE && !processedGates.contains(endGate)) {
				processPort(endPort, startLeftPorts, processedGates, config, true, markEnclosingGates, monitor,
						addPathInitialPort);
			} else
				processPort(endPort, startLeftPorts, processedGates, config, false, markEnclosingGates, monitor,
						addPathInitialPort);

			if (addPathInitialPort && NLUtils.canTraverse(endGate)) {
				processGatePorts(endGate, endPort, startLeftPorts, processedGates, config, markEnclosingGates, monitor,
						addPathInitialPort);
			}

		}
	}

	/**
	 * Process the ports of the specified gate
	 * 
	 * @throws DCanceledException
	 *             if the user cancels the processing
	 */
	private static void processGatePorts(NLGate endGate, NLPort startPort, Set<NLAbstractBase> startLeftPorts,
			Set<NLInstanceGate> processedGates, NLConfig config, boolean markEnclosingGates, DProgressMonitor monitor,
			boolean addPathInitialPort) throws DCanceledException {
		checkCanceled(monitor);

		if (startLeftPorts.contains(endGate))
			return;
		else
			startLeftPorts.add(endGate);

		NLPortDirection startPortDir = startPort.getDirection();

		// Inout ports are always continued; otherwise the walk crosses the gate to the opposite
		// direction, e.g. entering on an input continues from outputs.
		List<NLPortDirection> desiredDirections = new ArrayList<NLPortDirection>(3);
		desiredDirections.add(NLPortDirection.DIR_INOUT);

		if (startPortDir == NLPortDirection.DIR_IN) {
			desiredDirections.add(NLPortDirection.DIR_OUT);
		} else if (startPortDir == NLPortDirection.DIR_OUT) {
			desiredDirections.add(NLPortDirection.DIR_IN);
		} else {
			desiredDirections.add(NLPortDirection.DIR_IN);
			desiredDirections.add(NLPortDirection.DIR_OUT);
		}

		for (NLPort port : endGate.getPorts()) {
			if (port.equals(startPort))
				continue;

			if (!desiredDirections.contains(port.getDirection()))
				continue;

			processPort(port, startLeftPorts, processedGates, config, false, markEnclosingGates, monitor,
					addPathInitialPort);

		}
	}

	/**
	 * Traces the port and select all paths that go through it
	 * 
	 * @param initialPort
	 *            port from which trace is started; if null all ports of the
	 *            initial gate are traced
	 * @param config
	 *            config
	 * @param path
	 *            the current gate or connection that is traced
	 * @param processedGates
	 *            set of processed gates
	 * @throws DCanceledException
	 *             if the user cancels the processing
	 */

	@SuppressWarnings("unused")
	private static void traceGate(NLInstanceGate initialGate, Set<NLInstanceGate> processedGates, NLPort initialPort,
			List<NLAbstractBase> path, Set<NLPort> visitedLogicPorts,
			Map<NLLogicGate, Set<NLInstanceGate>> logicGateMap, NLConfig config, DProgressMonitor monitor)
			throws DCanceledException {
		checkCanceled(monitor);

		if (initialPort == null) {
			for (NLPort port : initialGate.getPorts()) {
				checkCanceled(monitor);

				// A non-top gate is traced outward from its output and inout ports and forward
				// from its input and inout ports; the top gate is traced from its input and inout
				// ports only.
				if ((!initialGate.isTop()
						&& (port.getDirection() == NLPortDirection.DIR_OUT
								|| port.getDirection() == NLPortDirection.DIR_INOUT))
						|| (initialGate.isTop() && ((port.getDirection() == NLPortDirection.DIR_IN)
								|| (port.getDirection() == NLPortDirection.DIR_INOUT)))) {
					tracePort(port, initialGate, false, true, processedGates, new ArrayList<NLAbstractBase>(),
							visitedLogicPorts, logicGateMap, config, monitor);

				}

				if (!initialGate.isTop() && (port.getDirection() == NLPortDirection.DIR_IN
						|| port.getDirection() == NLPortDirection.DIR_INOUT)) {
					tracePort(port, initialGate, true, false, processedGates, new ArrayList<NLAbstractBase>(),
							visitedLogicPorts, logicGateMap, config, monitor);

				}
			}

		} else {
			tracePort(initialPort, initialGate, false, true, processedGates, path, visitedLogicPorts, logicGateMap,
					config, monitor);
		}
	}

	/**
	 * Traces the port and select all paths that go through it
	 * 
	 * @param port
	 *            port from which trace is started
	 * @param initialGate
	 *            the initial gate
	 * @param traceForward
	 *            if true all forward paths will also be traced
	 * @param traceInside
	 *            if true all paths will also be traced inside initialGate
	 * @param processedGates
	 *            set of processed gates
	 * @param path
	 *            the current gate or connection that is traced
	 * @param visitedLogicPorts
	 *            set of visited ports corresponding to logic gates
	 * @param logicGateMap
	 *            map that have the key as logic gate which has multiple paths
	 *            and value as the initial gates
	 * @param config
	 *            config
	 * @param monitor
	 *            the progress monitor
	 * @throws DCanceledException
	 *             if the user cancels the processing
	 */
	private static void tracePort(NLPort port, NLInstanceGate initialGate, boolean traceForward, boolean traceInside,
			Set<NLInstanceGate> processedGates, List<NLAbstractBase> path, Set<NLPort> visitedLogicPorts,
			Map<NLLogicGate, Set<NLInstanceGate>> logicGateMap, NLConfig config, DProgressMonitor monitor)
			throws DCanceledException {
		checkCanceled(monitor);

		// The path list doubles as the cycle guard; every element added here is removed on return,
		// so the path always reflects the current branch.
		if (path.contains(port))
			return;

		path.add(port);

		// process all connections of the port
		for (NLConnection connection : port.getConnections()) {
			checkCanceled(monitor);

			// For a non-top initial gate, forward tracing keeps only connections inside the port's
			// gate and backward tracing keeps only outside ones; the top gate takes both.
			if (traceForward) {
				if (!initialGate.isTop() && !connection.getGate().equals(port.getGate()))
					continue;
			} else if (!initialGate.isTop() && connection.getGate().equals(port.getGate())) {
				continue;
			}

			path.add(connection);

			traceConnection(connection, initialGate, traceInside, processedGates, path, visitedLogicPorts, logicGateMap,
					config, monitor);

			path.remove(connection);
		}

		path.remove(port);
	}

	/**
	 * Traces the connection and select all paths that go through it
	 * 
	 * @param connection
	 *            connection from which trace is started
	 * @param initialGate
	 *            the initial gate
	 * @param traceForward
	 *            if true all forward paths will also be traced
	 * @param processedGates
	 *            set of processed gates
	 * @param path
	 *            the current gate or connection that is traced
	 * @param visitedLogicPorts
	 *            set of visited ports corresponding to logic gates
	 * @param logicGateMap
	 *            map that have the key as logic gate which has multiple paths
	 *            and value as the initial gates
	 * @param config
	 *            config
	 * @param monitor
	 *            the progress monitor
	 * @throws DCanceledException
	 *             if the user cancels the processing
	 */
	private static void traceConnection(NLConnection connection, NLInstanceGate initialGate, boolean traceForward,
			Set<NLInstanceGate> processedGates, List<NLAbstractBase> path, Set<NLPort> visitedLogicPorts,
			Map<NLLogicGate, Set<NLInstanceGate>> logicGateMap, NLConfig config, DProgressMonitor monitor)
			throws DCanceledException {
		checkCanceled(monitor);

		PORT: for (NLPort endPort : connection.getTargetPorts()) {
			checkCanceled(monitor);

			// skip processed ports
			if (path.contains(endPort))
				continue PORT;

			NLGate endGate = endPort.getGate();

			// skip the ports from logic gates
			if (endGate instanceof NLInternalLogicGate) {
				continue PORT;
			}

			// keep processing the current path if the connection is not bound
			// to a type
			if (!endGate.isTop() && endGate.equals(connection.getGate()) && traceForward) {

				path.add(endGate);

				// if another instance is found we're done and the initial gate
				// is returned
				if (!processedGates.contains(endGate)) {
					traceGate(initialGate, processedGates, endPort, path, new LinkedHashSet<NLPort>(), logicGateMap,
							config, monitor);
					continue;

				} else {
					NLUtils.makeVisible(connection);
					connection.setFlag(NLParameters.NLParametersFlag.IS_RELEVANT);

					for (NLPort p : connection.getTargetPorts()) {
						if (p.getGate().equals(endGate)) {
							NLUtils.makeVisible(p);
							p.setFlag(NLParameters.NLParametersFlag.IS_RELEVANT);
						}
					}

					markPath(path, logicGateMap, endGate, monitor);
				}
			}

			// if an internal connection is needed to be processed then keep the
			// current path and process
			if (endGate.getKind() == NLGateKind.INSTANCE) {
				for (NLConnection borderConnection : endPort.getConnections()) {
					checkCanceled(monitor);

					if (borderConnection.equals(connection))
						continue;

					if (borderConnection.getGate().equals(endGate)) {
						path.add(endGate);
						path.add(endPort);
						path.add(borderConnection);
						traceConnection(borderConnection, initialGate, false, processedGates, path, visitedLogicPorts,
								logicGateMap, config, monitor);

						path.remove(endGate);
						path.remove(endPort);
						path.remove(borderConnection);
					}
				}
			}

			path.add(endPort);

			// if path ends at a processed gate then stop
			if (processedGates.contains(endGate) && !endGate.equals(initialGate) && !path.contains(endGate)) {

				markPath(path, logicGateMap, endGate, monitor);

				path.remove(endPort);
				continue PORT;
			}

			// if path goes through a logic gate then process all possible paths
			else if (endGate.getKind() == NLGateKind.LOGIC) {
				if (path.contains(endGate)) {
					path.remove(endPort);
					continue PORT;
				}

				// A logic port is entered freely once per traceGate call; on a repeat visit the
				// path is marked only if the logic gate already led to a different initial gate,
				// or to more than one.
				if (!visitedLogicPorts.contains(endPort)) {
					visitedLogicPorts.add(endPort);
				} else {
					if (NLUtils.canTraverseAll(endGate) && !path.contains(endGate)) {

						if (logicGateMap.get(endGate) != null
								&& (logicGateMap.get(endGate).size() > 1 || !initialGate.equals(logicGateMap.get(endGate).iterator().next()))) {

							markPath(path, logicGateMap, null, monitor);
						}
					} else {
						path.remove(endPort);
						continue PORT;
					}
				}

				path.add(endGate);

				// if the logic gate is visited first time then follow all
				// possible paths
				for (NLPort endLogicPort : endGate.getPorts()) {
					// Through a logic gate the trace continues from every output and inout port,
					// since any of them may carry the signal on.
					if (endLogicPort.getDirection() == NLPortDirection.DIR_OUT
							|| endLogicPort.getDirection() == NLPortDirection.DIR_INOUT) {
						tracePort(endLogicPort, initialGate, false, traceForward, processedGates, path,
								visitedLogicPorts, logicGateMap, config, monitor);
					}
				}

				path.remove(endGate);
			}

			path.remove(endPort);
		}
	}

	/**
	 * Mark all gates, ports, connections from the current path
	 * 
	 * @param path
	 *            elements of this path will be marked
	 * @param logicGateMap
	 *            a map that contains the logic gates that have multiple paths
	 *            as key and the initial gates that were processed so far as
	 *            value that are not marked yet.
	 * @param initialGate
	 *            the initialGate that is traced
	 * @throws DCanceledException
	 *             if the user cancels the processing
	 */
	private static void markPath(List<NLAbstractBase> path, Map<NLLogicGate, Set<NLInstanceGate>> logicGateMap,
			NLGate initialGate, DProgressMonitor monitor) throws DCanceledException {
		checkCanceled(monitor);

		// mark all elements of the current path
		for (NLAbstractBase modelElement : path) {
			checkCanceled(monitor);

			if (modelElement instanceof NLGate) {
				NLUtils.makeGateVisible((NLGate) modelElement);
			} else {
				NLUtils.makeVisible(modelElement);
			}

			if (modelElement instanceof NLPort) {
				((NLPort) modelElement).setFlag(OUTER_VISIBLE);
				// Inner visibility is set only when the path ends at an instance gate; the null
				// end used for logic gate repeats gives outer visibility only.
				if (initialGate instanceof NLInstanceGate) {
					((NLPort) modelElement).setFlag(INNER_VISIBLE);
				}
			}

			modelElement.setFlag(IS_RELEVANT);

			// if the current logic gate is marked multiple times then the logic
			// gate and its initial gate
			// are added to a map
			if (modelElement instanceof NLGate && ((NLGate) modelElement).getKind() == NLGateKind.LOGIC
					&& initialGate != null) {
				if (logicGateMap.containsKey(modelElement)) {
					logicGateMap.get(modelElement).add((NLInstanceGate) initialGate);
				} else {
					logicGateMap.put((NLLogicGate) modelElement, new LinkedHashSet<NLInstanceGate>());
					logicGateMap.get(modelElement).add((NLInstanceGate) initialGate);
				}
			}

			if (modelElement instanceof NLGate) {
				markEnclosingGates((NLGate) modelElement, null, false, monitor);
			}
		}
	}

	/**
	 * Marks all enclosing gates as relevant
	 * 
	 * @param gate
	 *            initial gate
	 * @param processedGates
	 *            set of gates that have all associated paths traced
	 */
	private static void markEnclosingGates(NLGate gate, Set<NLInstanceGate> processedGates, boolean focusedGate,
			DProgressMonitor monitor) throws DCanceledException {
		checkCanceled(monitor);

		NLInstanceGate currentGate = gate.getParentGate();

		// The walk stops below the top gate, so the top gate is never flagged here.
		while (currentGate != null && !currentGate.isTop()) {
			checkCanceled(monitor);

			// Parents go into processedGates only when the starting gate itself is focused.
			if (processedGates != null && gate.hasFlag(IS_FOCUSED))
				processedGates.add(currentGate);

			NLUtils.makeGateVisible(currentGate);
			currentGate.setFlag(IS_RELEVANT);

			if (focusedGate) {
				currentGate.setFlag(IS_ENCLOSING_ACTION_SELECTED);
			}

			currentGate = currentGate.getParentGate();
		}
	}

	/**
	 * Check if the monitor was canceled
	 * 
	 * @param monitor
	 *            the monitor to check
	 */
	private static void checkCanceled(DProgressMonitor monitor) throws DCanceledException {
		// A null monitor means the walk cannot be cancelled.
		if (monitor != null) {
			monitor.checkCanceled();
		}
	}

}
