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
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate.NLInternalLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;

/**
 * Processors for advanced filters applied on {@link NLInstanceGate} objects. Advanced filters can be divided in two major groups: single-gate and multiple-gate filters. Filters on multiple
 * gates are applied only when multiple gates are selected.
 * <p>
 * Processes gates based on extended filters
 */
public class NLAdvancedFiltersProcessors {


	private NLAdvancedFiltersProcessors() {

	}

	/**
	 * Applies advanced filters for the set of {@link NLInstanceGate} gates. Nothing is done when fewer than two gates are given.
	 */
	public static void applyAdvancedFilters(Set<NLInstanceGate> gates, NLConfig config, DProgressMonitor monitor) throws DCanceledException {
		// Cancellation is checked before the size test, so a canceled monitor throws even when the
		// set is too small to filter.
		checkCanceled(monitor);
		// Multi-gate filters only look for paths between selected gates, so with zero or one gate
		// there is nothing to connect and no flag is set.
		if (gates.size() < 2) {
			return;
		}

		// Shared by every starting gate so that a logic gate reached from one selected gate is
		// known when a later gate reaches it too; the insertion order follows the iteration order
		// of the gates.
		Map<NLLogicGate, Set<NLInstanceGate>> allLogicSources = new LinkedHashMap<NLLogicGate, Set<NLInstanceGate>>();

		for (NLInstanceGate gate : gates) {
			checkCanceled(monitor);

			// mark parameters for gate and enclosing gates
			NLUtils.hideGateAndBlocks(gate);
			// Passing null for the changed set means no enclosing gate is recorded here; true
			// marks the enclosing gates as chosen by the user.
			markEnclosingGates(gate, null, true, monitor);
			gate.setFlag(NLParametersFlag.IS_RELEVANT);
			gate.setFlag(NLParametersFlag.IS_FOCUSED);

			// Each starting gate gets a fresh set of visited ports, while the logic source map is
			// kept across gates.
			traverseInstanceGate(gate, gates, null, null, new LinkedHashSet<NLPort>(), allLogicSources, config, monitor);
		}
	}

	/**
	 * Travels the neighbor ports for a {@link NLInstanceGate} gate.
	 */
	public static void processGate(NLInstanceGate gate, NLConfig config, boolean leaveConstGates, DProgressMonitor monitor, boolean embedDesignsAndInternalLogicGates)
			throws DCanceledException {
		checkCanceled(monitor);
		if (gate == null) {
			return;
		}
		// Only instance, design, logic and bundle gates are expanded; any other kind returns
		// without setting a flag.
		if (!(gate.getKind2() == NLGateKind.INSTANCE || gate.getKind2() == NLGateKind.DESIGN || gate.getKind2() == NLGateKind.LOGIC || gate.getKind2() == NLGateKind.BUNDLE)) {
			return;
		}

		// mark parameters for gate
		NLUtils.hideGateAndBlocks(gate);

		gate.setFlag(NLParametersFlag.IS_RELEVANT);
		gate.setFlag(NLParametersFlag.IS_FOCUSED);

		// Inputs and outputs keep separate visited sets, so a port or connection reached from the
		// input side can still be traversed from the output side.
		Set<NLAbstractBase> visitedInputs = new LinkedHashSet<>();
		Set<NLAbstractBase> visitedOutputs = new LinkedHashSet<>();
		Set<NLInstanceGate> visitedChanged = new LinkedHashSet<NLInstanceGate>();

		// Runs before the ports are traversed, so enclosing gates of a focused gate are already in
		// the changed set when the traversal checks it.
		markEnclosingGates(gate, visitedChanged, true, monitor);

		// traverse input and output ports separately
		for (NLPort gatePort : gate.getPorts()) {
			checkCanceled(monitor);
			// Inout ports share the input visited set.
			if (gatePort.getDirection() == NLPortDirection.DIR_IN || gatePort.getDirection() == NLPortDirection.DIR_INOUT) {
				traversePort(gatePort, visitedInputs, visitedChanged, config, false, leaveConstGates, monitor, embedDesignsAndInternalLogicGates);
			} else if (gatePort.getDirection() == NLPortDirection.DIR_OUT) {
				traversePort(gatePort, visitedOutputs, visitedChanged, config, false, leaveConstGates, monitor, embedDesignsAndInternalLogicGates);
			}
		}
		visitedChanged = null;
	}

	/**
	 * Travels a {@link NLPort} port recursive to find all the reachable gates from the port up to the limit of the chip.
	 */
	public static void traversePort(NLPort port, Set<NLAbstractBase> visited, Set<NLInstanceGate> changedGates, NLConfig config, boolean onlyInner, boolean leaveConstGates,
			DProgressMonitor monitor, boolean embedDesignsAndInternalLogicGates) throws DCanceledException {
		checkCanceled(monitor);
		// The flag is set even when the port was already visited, so every port that is reached is
		// marked as outer visible.
		port.setFlag(NLParametersFlag.OUTER_VISIBLE);

		if (visited.contains(port)) {
			return;
		}

		visited.add(port);

		for (NLConnection conn : port.getConnections()) {
			checkCanceled(monitor);
			// With onlyInner set, only connections inside the port's own gate are followed; this
			// keeps the traversal within an instance that was not expanded.
			if (!onlyInner || conn.getGate().equals(port.getGate())) {
				traverseConnection(conn, port, visited, changedGates, config, leaveConstGates, monitor, embedDesignsAndInternalLogicGates);
			}

			// Checked after the traversal, because traverseConnection is what sets the visible
			// flag on the connection.
			if (conn.hasFlag(NLParametersFlag.IS_VISIBLE)) {
				NLUtils.showBases(port);
				port.setFlag(NLParametersFlag.IS_RELEVANT);
			}
		}
	}

	private static void traverseConnection(NLConnection conn, NLPort port, Set<NLAbstractBase> visited, Set<NLInstanceGate> changedGates, NLConfig config, boolean leaveConstGates,
			DProgressMonitor monitor, boolean embedDesignsAndInternalLogicGates) throws DCanceledException {
		checkCanceled(monitor);
		// Connections share the visited set with ports and gates, so each one is expanded at most
		// once per traversal.
		if (visited.contains(conn)) {
			return;
		}
		visited.add(conn);

		List<NLPort> nextPorts = null;

		NLPortDirection direction = port.getDirection();
		// True when the connection lies inside the port's gate, so the port is seen from the
		// inside and driver and receiver roles swap.
		boolean inner = (conn.getGate().equals(port.getGate()));
		// An inout port has no direction to follow, so every port on the connection is a next
		// step.
		if (direction == NLPortDirection.DIR_INOUT) {
			nextPorts = new ArrayList<NLPort>(conn.getPorts());
		} else if (direction == NLPortDirection.DIR_IN) {
			if (!inner) {
				nextPorts = conn.getInputPorts2();
			} else {
				nextPorts = conn.getOutputPorts2();
			}
		} else if (direction == NLPortDirection.DIR_OUT) {
			if (!inner) {
				nextPorts = conn.getOutputPorts2();
			} else {
				nextPorts = conn.getInputPorts2();
			}
		}

		if (nextPorts != null) {
			for (NLPort nextPort : nextPorts) {
				checkCanceled(monitor);
				nextPort.setFlag(NLParametersFlag.IS_VISIBLE);

				if (nextPort.getGate().equals(conn.getGate())) {
					nextPort.setFlag(NLParametersFlag.INNER_VISIBLE);
				} else {
					nextPort.setFlag(NLParametersFlag.OUTER_VISIBLE);
				}

				NLGate nextGate = nextPort.getGate();

				// Ports of internal logic gates are still flagged visible, but their gates are not
				// marked or traversed unless leaveConstGates is set.
				if (nextGate instanceof NLInternalLogicGate && !leaveConstGates) {
					continue;
				}

				if (!conn.hasFlag(NLParametersFlag.IS_VISIBLE)) {
					NLUtils.showBases(conn);
					conn.setFlag(NLParametersFlag.IS_RELEVANT);
				}

				NLUtils.hideGateAndBlocks(nextGate);
				nextGate.setFlag(NLParametersFlag.IS_RELEVANT);
				nextPort.setFlag(NLParametersFlag.IS_RELEVANT);

				// The root gate is marked but never traversed further, which bounds the search at
				// the top level.
				if (nextGate.isTopLevel()) {
					continue;
				}

				markEnclosingGates(nextGate, changedGates, false, monitor);

				// An instance gate that is not in the changed set is only walked through its inner
				// connections; enclosing gates of the focused gate are traversed in both
				// directions.
				if (nextGate.getKind2() == NLGateKind.INSTANCE && !changedGates.contains(nextGate)) {
					traversePort(nextPort, visited, changedGates, config, true, leaveConstGates, monitor, embedDesignsAndInternalLogicGates);
				} else {
					traversePort(nextPort, visited, changedGates, config, false, leaveConstGates, monitor, embedDesignsAndInternalLogicGates);
				}

				// Embeddable gates are crossed, continuing from their other ports, as if the
				// signal ran through them.
				if (embedDesignsAndInternalLogicGates && NLUtils.isEmbeddable(nextGate)) {
					traverseGatePorts(nextGate, nextPort, visited, changedGates, config, leaveConstGates, monitor, embedDesignsAndInternalLogicGates);
				}
			}
		}
	}

	/**
	 * Travels the other ports from a given gate in order to evaluate the embedded design feature.
	 * 
	 * @param gate
	 * 		the gate
	 * @param sourcePort
	 * 		the current port
	 * @param visited
	 *          already processed objects
	 * @param changedGates
	 * 		the changed list of included gates
	 * @param config
	 * 		the master configuration
	 * @param leaveConstGates
	 * 		flag to indicate that constant gates should be included
	 * @param monitor
	 * 		the progress monitor
	 * @param embedDesignsAndInternalLogicGates
	 * 		flag that indicates that internal logic gates should be embedded in design gates
	 * @throws DCanceledException
	 * 		cancellation exception
	 */
	private static void traverseGatePorts(NLGate gate, NLPort sourcePort, Set<NLAbstractBase> visited, Set<NLInstanceGate> changedGates, NLConfig config, boolean leaveConstGates,
			DProgressMonitor monitor, boolean embedDesignsAndInternalLogicGates) throws DCanceledException {
		checkCanceled(monitor);
		// A gate is crossed at most once; later arrivals through other ports stop here.
		if (visited.contains(gate)) {
			return;
		}

		visited.add(gate);

		// The search leaves through the side opposite the entry: entering on an input continues on
		// outputs, entering on an output continues on inputs, entering on an inout continues on
		// both. Inout ports are always included.
		NLPortDirection direction = sourcePort.getDirection();
		List<NLPortDirection> validDirectionsList = new ArrayList<NLPort.NLPortDirection>(3);

		validDirectionsList.add(NLPortDirection.DIR_INOUT);

		if (direction == NLPortDirection.DIR_IN) {
			validDirectionsList.add(NLPortDirection.DIR_OUT);
		} else if (direction == NLPortDirection.DIR_OUT) {
			validDirectionsList.add(NLPortDirection.DIR_IN);
		} else {
			validDirectionsList.add(NLPortDirection.DIR_IN);
			validDirectionsList.add(NLPortDirection.DIR_OUT);
		}

		for (NLPort otherGatePort : gate.getPorts()) {
			if (otherGatePort.equals(sourcePort)) {
				continue;
			}

			if (validDirectionsList.contains(otherGatePort.getDirection())) {
				traversePort(otherGatePort, visited, changedGates, config, false, leaveConstGates, monitor, embedDesignsAndInternalLogicGates);
			}
		}
	}

	/**
	 * Traverse the ports for an {@link NLInstanceGate} which cannot reach other gates from the incoming <code>gates</code> list but their corresponding ports can be explored to identify a
	 * possible path. The logic for this exploration is designed to support mirrored buses or buses that appear wider or narrow on other paths.
	 * 
	 * @param gate
	 * 		the investigated gate
	 * @param gates
	 * 		the list of gates that needs to be reached in order to include the list of not-closed gates
	 * @param currentPort
	 * 		the current port which is investigated
	 * @param currentPath
	 * 		the current path in the search
	 * @param visitedPorts
	 * 		the list of already visited ports
	 * @param monitor
	 * 		the progress monitor
	 * @throws DCanceledException
	 * 		exception is thrown if the operation is canceled
	 */
	private static void traverseInstanceGate(NLInstanceGate gate, Set<NLInstanceGate> gates, NLPort currentPort, List<NLAbstractBase> currentPath, Set<NLPort> visitedPorts,
			Map<NLLogicGate, Set<NLInstanceGate>> allLogicSources, NLConfig config, DProgressMonitor monitor) throws DCanceledException {
		checkCanceled(monitor);
		// A null port marks the first call for a selected gate; recursive calls pass the port
		// where the path continues.
		if (currentPort == null) {
			// start the search in both directions
			for (NLPort port : gate.getPorts()) {
				checkCanceled(monitor);
				// check the forward direction
				if ((!gate.isTopLevel() && (port.getDirection() == NLPortDirection.DIR_OUT || port.getDirection() == NLPortDirection.DIR_INOUT)) || (gate.isTopLevel() && (port.getDirection() == NLPortDirection.DIR_IN || port.getDirection() == NLPortDirection.DIR_INOUT))) {
					traversePortPaths(port, gate, false, true, gates, new ArrayList<NLAbstractBase>(), visitedPorts, allLogicSources, config, monitor);
				}

				// check mirrored driver-receiver direction
				if (!gate.isTopLevel() && (port.getDirection() == NLPortDirection.DIR_IN || port.getDirection() == NLPortDirection.DIR_INOUT)) {
					traversePortPaths(port, gate, true, false, gates, new ArrayList<NLAbstractBase>(), visitedPorts, allLogicSources, config, monitor);
				}
			}

			// don't go any further
			return;
		} else {
			// we keep on traversing this gate
			traversePortPaths(currentPort, gate, false, true, gates, currentPath, visitedPorts, allLogicSources, config, monitor);
		}
	}

	/**
	 * Traverses all ports and consider all possible paths to them in order to find a well-defined junction meeting point between ports.
	 * 
	 * @param port
	 * 		the searched port
	 * @param gate
	 * 		the original gate
	 * @param allPossible
	 * 		flag to tell if all port connections should be considered; this is important in case of mirrored driver-receiver paths, when a gate might reach another gate's port by design
	 * @param skipSameChannel
	 * 		flag to tell if multi-channel paths should be included or not
	 * @param gates
	 * 		list of valid gates for the traversal
	 * @param currentPath
	 * 		the current path which will need to be included
	 * @param visitedPorts
	 * 		reference list of already visited ports
	 * @param allLogicSources
	 * 		the list of all valid logic gate parents
	 * @param monitor
	 * 		the progress monitor
	 * @throws DCanceledException
	 * 		exception is thrown if the operation is canceled
	 */
	private static void traversePortPaths(NLPort port, NLInstanceGate gate, boolean allPossible, boolean skipSameChannel, Set<NLInstanceGate> gates, List<NLAbstractBase> currentPath,
			Set<NLPort> visitedPorts, Map<NLLogicGate, Set<NLInstanceGate>> allLogicSources, NLConfig config, DProgressMonitor monitor) throws DCanceledException {
		checkCanceled(monitor);
		// currentPath holds the current search path; a port already on it would form a cycle.
		if (currentPath.contains(port)) {
			return;
		}
		currentPath.add(port);
		for (NLConnection conn : port.getConnections()) {
			checkCanceled(monitor);
			// check the specific channel depending on the search direction
			if (!allPossible) {
				if (!gate.isTopLevel() && conn.getGate().equals(port.getGate())) {
					continue;
				}
			} else {
				if (!gate.isTopLevel() && !conn.getGate().equals(port.getGate())) {
					continue;
				}
			}
			currentPath.add(conn);
			traverseConnectionPaths(conn, gate, skipSameChannel, gates, currentPath, visitedPorts, allLogicSources, config, monitor);
			// Elements are removed after each branch so that currentPath again holds only the path
			// up to this port.
			currentPath.remove(conn);
		}
		currentPath.remove(port);
	}

	/**
	 * Investigates ports for a given connection and checks if the path can be closed or needs to be continued.
	 * 
	 * @param conn
	 * 		the investigated connection
	 * @param gate
	 * 		the original gate
	 * @param skipSameChannel
	 * 		flag to tell if multi-channel paths should be included or not
	 * @param gates
	 * 		list of valid gates for the traversal
	 * @param currentPath
	 * 		the list of formerly investigated ports
	 * @param visitedPorts
	 * 		the list of all visited ports
	 * @param allLogicSources
	 * 		reference list of all valid logic gate sources
	 * @param monitor
	 * 		the monitor progress
	 * @throws DCanceledException
	 * 		exception is thrown if the operation is cancelled
	 */
	private static void traverseConnectionPaths(NLConnection conn, NLInstanceGate gate, boolean skipSameChannel, Set<NLInstanceGate> gates, List<NLAbstractBase> currentPath, Set<NLPort> visitedPorts,
			Map<NLLogicGate, Set<NLInstanceGate>> allLogicSources, NLConfig config, DProgressMonitor monitor) throws DCanceledException {
		checkCanceled(monitor);
		// check all connection's ports
		for (NLPort port : conn.getOutputPorts2()) {
			checkCanceled(monitor);
			// look for new ports
			if (currentPath.contains(port)) {
				continue;
			}

			NLGate nextGate = port.getGate();

			// ignore constant or constant nets
			if (nextGate instanceof NLInternalLogicGate) {
				continue;
			}

			else {

				// check if we can close the path
				if (!nextGate.isTopLevel() && nextGate.equals(conn.getGate()) && skipSameChannel) {
					currentPath.add(nextGate);
					// the gate can be closed the same channel
					if (!gates.contains(nextGate)) {
						// The enclosing gate is not a selected gate, so the search continues
						// outward from its port with a fresh visited set.
						traverseInstanceGate(gate, gates, port, currentPath, new LinkedHashSet<NLPort>(), allLogicSources, config, monitor);
						continue;
					}
					// this gate belongs to the closing list
					else {
						// mark the connection and its ports on the reached gate
						NLUtils.showBases(conn);
						conn.setFlag(NLParametersFlag.IS_RELEVANT);
						for (NLPort newPort : conn.getOutputPorts2()) {
							if (newPort.getGate().equals(nextGate)) {
								NLUtils.showBases(newPort);
								newPort.setFlag(NLParametersFlag.IS_RELEVANT);
							}
						}
						markPathVisible(currentPath, allLogicSources, nextGate, monitor);
					}
				}

				// only continue alternative paths for instance gates
				if (nextGate.getKind2() == NLGateKind.INSTANCE) {
					// try alternative paths for this gate
					for (NLConnection otherConn : port.getConnections()) {
						checkCanceled(monitor);
						if (otherConn.equals(conn)) {
							continue;
						}
						if (otherConn.getGate().equals(nextGate)) {
							currentPath.add(nextGate);
							currentPath.add(port);
							currentPath.add(otherConn);
							// try to find another solution through other gates
							traverseConnectionPaths(otherConn, gate, false, gates, currentPath, visitedPorts, allLogicSources, config, monitor);
							currentPath.remove(nextGate);
							currentPath.remove(port);
							currentPath.remove(otherConn);
						}
					}
				}

				currentPath.add(port);
				// this path leads to a potential gate which needs to be included
				if (gates.contains(nextGate) && !nextGate.equals(gate) && !currentPath.contains(nextGate)) {
					markPathVisible(currentPath, allLogicSources, nextGate, monitor);
					// remove the last element for the next FOR loop
					currentPath.remove(port);
				}// try to evaluate whether the gate refers to a logic meeting point
				else if (nextGate.getKind2() == NLGateKind.LOGIC) {
					// a lietral pattern on the same gate has already been visited
					if (currentPath.contains(nextGate)) {
						currentPath.remove(port);
						continue;
					}
					// The first time, the port is only recorded; a second arrival at the same
					// logic port may show a meeting point of two paths.
					if (!visitedPorts.contains(port)) {
						visitedPorts.add(port);
					}// this is a pattern that might reveal a meeting point
					else {
						// the logic gate port-connection pattern has been already visited
						if (NLUtils.isMeetingPoint(nextGate) && !currentPath.contains(nextGate)) {

							// the current path is marked only if the logic gate was also reached from another source gate
							if (allLogicSources.get(nextGate) != null && (allLogicSources.get(nextGate).size() > 1 || !gate.equals(allLogicSources.get(nextGate).iterator().next()))) {
								markPathVisible(currentPath, allLogicSources, null, monitor);
							}
						} else {
							currentPath.remove(port);
							continue;
						}
					}

					currentPath.add(nextGate);
					// continue here - try to look for other connections attached to the logic gate's outputs and parse them further
					for (NLPort outputPort : nextGate.getPorts()) {
						// try to investigate output and inout connections as well
						if ((outputPort.getDirection() == NLPortDirection.DIR_OUT || outputPort.getDirection() == NLPortDirection.DIR_INOUT)) {
							traversePortPaths(outputPort, gate, false, skipSameChannel, gates, currentPath, visitedPorts, allLogicSources, config, monitor);
						}
					}
					currentPath.remove(nextGate);
					currentPath.remove(port);
				} else {
					currentPath.remove(port);
				}
			}
		}
	}

	/**
	 * Marks the path as visible by setting the proper flags for the visitor
	 * 
	 * @param path
	 * 		the listed path
	 * @param allLogicGatesSources
	 * 		the list of all logic gate parents
	 * @param gate
	 * 		the destination gate
	 * @param monitor
	 * 		the progress monitor
	 * @throws DCanceledException
	 * 		cancellation exception
	 */
	private static void markPathVisible(List<NLAbstractBase> path, Map<NLLogicGate, Set<NLInstanceGate>> allLogicGatesSources, NLGate gate, DProgressMonitor monitor)
			throws DCanceledException {
		checkCanceled(monitor);
		for (NLAbstractBase item : path) {
			checkCanceled(monitor);
			if (item instanceof NLGate) {
				NLUtils.hideGateAndBlocks((NLGate) item);
			} else {
				NLUtils.showBases(item);
			}

			if (item instanceof NLPort) {
				item.setFlag(NLParametersFlag.OUTER_VISIBLE);
				// INNER_VISIBLE is added only when the destination is an instance gate; a null
				// destination means a meeting point path.
				if (gate instanceof NLInstanceGate) {
					item.setFlag(NLParametersFlag.INNER_VISIBLE);
				}
			}

			item.setFlag(NLParametersFlag.IS_RELEVANT);

			// this is a valid logic gate that needs to be added
			if (item instanceof NLGate) {
				// Logic gates are recorded as reached from the destination gate; with a null gate
				// nothing is recorded, so meeting point paths add no sources.
				if (((NLGate) item).getKind2() == NLGateKind.LOGIC && gate != null) {
					if (allLogicGatesSources.containsKey(item)) {
						allLogicGatesSources.get(item).add((NLInstanceGate) gate);
					} else {
						allLogicGatesSources.put((NLLogicGate) item, new LinkedHashSet<NLInstanceGate>());
						allLogicGatesSources.get(item).add((NLInstanceGate) gate);
					}
				}
			}

			if (item instanceof NLGate) {
				markEnclosingGates((NLGate) item, null, false, monitor);
			}
		}
	}

	/**
	 * Marks the enclosing gates for a given gate
	 * 
	 * @param gate
	 * 		the gate whose enclosing gates needs marking
	 * @param changedGates
	 * 		the list of changed gates
	 * @param setByUser
	 * 		flag to mark enclosing gates as being set explicitly by user or implicitly
	 * @param monitor
	 * 		the progress monitor
	 * @throws DCanceledException
	 * 		exception whenever operation is canceled
	 */
	private static void markEnclosingGates(NLGate gate, Set<NLInstanceGate> changedGates, boolean setByUser, DProgressMonitor monitor) throws DCanceledException {
		checkCanceled(monitor);
		NLInstanceGate enclosingGate = gate.getOwnerGate();
		// Stops below the root: the root itself is never marked.
		while (enclosingGate != null && !enclosingGate.isTopLevel()) {
			checkCanceled(monitor);
			if (changedGates != null) {
				// Only enclosing gates of a focused gate go into the changed set;
				// traverseConnection uses it to choose full traversal over inner only.
				if (gate.hasFlag(NLParametersFlag.IS_FOCUSED)) {
					changedGates.add(enclosingGate);
				}
			}

			NLUtils.hideGateAndBlocks(enclosingGate);
			enclosingGate.setFlag(NLParametersFlag.IS_RELEVANT);

			if (setByUser) {
				enclosingGate.setFlag(NLParametersFlag.IS_ENCLOSING_ACTION_SELECTED);
			}

			enclosingGate = enclosingGate.getOwnerGate();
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

			NLUtils.hideGateAndBlocks(initialGate);

			markEnclosingGates(initialGate, null, true, monitor);
			initialGate.setFlag(IS_RELEVANT);
			initialGate.setFlag(IS_FOCUSED);

			traceGate(initialGate, initialGates, null, null, new LinkedHashSet<NLPort>(), logicGateMap, config, monitor);

		}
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
				NLUtils.showBases(port);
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
			endPorts = new ArrayList<NLPort>(connection.getPorts());
		} else if (direction == NLPortDirection.DIR_IN) {
			if (!leftPort)
				endPorts = connection.getInputPorts2();
			else
				endPorts = connection.getOutputPorts2();
		} else if (direction == NLPortDirection.DIR_OUT) {
			if (!leftPort)
				endPorts = connection.getOutputPorts2();
			else
				endPorts = connection.getInputPorts2();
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
				NLUtils.showBases(connection);
				connection.setFlag(IS_RELEVANT);
			}

			NLUtils.hideGateAndBlocks(endGate);
			endGate.setFlag(IS_RELEVANT);
			endPort.setFlag(IS_RELEVANT);

			// The walk stops at the top gate; it is marked but never expanded.
			if (endGate.isTopLevel())
				continue PORT;

			markEnclosingGates(endGate, processedGates, false, monitor);

			// Unprocessed instances are entered through their inner connections; processed ones
			// are only followed outward.
			if (endGate.getKind2() == NLGateKind.INSTANCE && !processedGates.contains(endGate)) {
				processPort(endPort, startLeftPorts, processedGates, config, true, markEnclosingGates, monitor,
						addPathInitialPort);
			} else
				processPort(endPort, startLeftPorts, processedGates, config, false, markEnclosingGates, monitor,
						addPathInitialPort);

			if (addPathInitialPort && NLUtils.isEmbeddable(endGate)) {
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
				if ((!initialGate.isTopLevel()
						&& (port.getDirection() == NLPortDirection.DIR_OUT
								|| port.getDirection() == NLPortDirection.DIR_INOUT))
						|| (initialGate.isTopLevel() && ((port.getDirection() == NLPortDirection.DIR_IN)
								|| (port.getDirection() == NLPortDirection.DIR_INOUT)))) {
					tracePort(port, initialGate, false, true, processedGates, new ArrayList<NLAbstractBase>(),
							visitedLogicPorts, logicGateMap, config, monitor);

				}

				if (!initialGate.isTopLevel() && (port.getDirection() == NLPortDirection.DIR_IN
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
				if (!initialGate.isTopLevel() && !connection.getGate().equals(port.getGate()))
					continue;
			} else if (!initialGate.isTopLevel() && connection.getGate().equals(port.getGate())) {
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

		PORT: for (NLPort endPort : connection.getOutputPorts2()) {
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
			if (!endGate.isTopLevel() && endGate.equals(connection.getGate()) && traceForward) {

				path.add(endGate);

				// if another instance is found we're done and the initial gate
				// is returned
				if (!processedGates.contains(endGate)) {
					traceGate(initialGate, processedGates, endPort, path, new LinkedHashSet<NLPort>(), logicGateMap,
							config, monitor);
					continue;

				} else {
					NLUtils.showBases(connection);
					connection.setFlag(NLParameters.NLParametersFlag.IS_RELEVANT);

					for (NLPort p : connection.getOutputPorts2()) {
						if (p.getGate().equals(endGate)) {
							NLUtils.showBases(p);
							p.setFlag(NLParameters.NLParametersFlag.IS_RELEVANT);
						}
					}

					markPath(path, logicGateMap, endGate, monitor);
				}
			}

			// if an internal connection is needed to be processed then keep the
			// current path and process
			if (endGate.getKind2() == NLGateKind.INSTANCE) {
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
			else if (endGate.getKind2() == NLGateKind.LOGIC) {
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
					if (NLUtils.isMeetingPoint(endGate) && !path.contains(endGate)) {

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
				NLUtils.hideGateAndBlocks((NLGate) modelElement);
			} else {
				NLUtils.showBases(modelElement);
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
			if (modelElement instanceof NLGate && ((NLGate) modelElement).getKind2() == NLGateKind.LOGIC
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

}
