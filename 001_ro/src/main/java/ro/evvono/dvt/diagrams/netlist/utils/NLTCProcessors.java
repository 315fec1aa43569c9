/*
 * Builds a trace-connection view on a netlist gate tree by walking TC path chains and revealing,
 * linking and flagging the gates, ports and connections each step touches. The public entry points
 * (connectEndSets, connectPathPoint, traceNodeRedundant) find the instance gate that matches a TC
 * node. They then step backward through the chain with getPrevious. Each pair of neighbouring
 * points is joined either by a logic gate inside one instance or by a port link between a parent
 * and a child instance. Newly created gates start hidden, and propagateConnection reveals only
 * what a trace reaches. pruneGate and showBases run after all tracing, because they read the
 * visibility that tracing produced; hideNonInputPorts can then remove unused non-input ports.
 */
package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLFactory;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicStatement;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.logic.form.LFConverterOptions;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathChain;
import ro.evvono.dvt.ui.trace.connections.model.TCPathChain.TCPathLink;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.model.TCPathRedundance;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtilsBatch;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtilsBatch.TCEndPointKind;

public class NLTCProcessors {

	/**
	 * Only static helpers are declared, and the private constructor keeps the class from being
	 * instantiated.
	 */
	private NLTCProcessors() {}

	/**
	 * Traces every point of the two end sets along their path chains.
	 */
	public static final NLInstanceGate connectEndSets(NLInstanceGate gate, TCPathPoint point, TCEndSet endSet1,
			TCPathChain chain1, TCEndSet endSet2, TCPathChain chain2, TCOperation op, DProgressMonitor pm)
			throws DCanceledException {
		// Cancellation is checked before any gate is changed, so a canceled monitor leaves the
		// tree untouched.
		pm.checkCanceled();

		// Points of endSet1 are traced along chain1 and points of endSet2 along chain2, and a null
		// set skips its half. Each point is classified against both sets and the shared center
		// point.
		if (endSet1 != null) {
			for (TCPathPoint p : endSet1.getPoints()) {
				traceFromPoint(gate, p, TCViewUtilsBatch.classifyEndPoint(p, endSet1, endSet2, point), chain1, point, op,
						pm);
			}
		}

		if (endSet2 != null) {
			for (TCPathPoint p : endSet2.getPoints()) {
				traceFromPoint(gate, p, TCViewUtilsBatch.classifyEndPoint(p, endSet1, endSet2, point), chain2, point, op,
						pm);
			}
		}

		// Runs only after both loops, because pruneGate looks at the visible content that the
		// traces revealed.
		pruneGate(gate, pm);

		// The root is shown even when no trace succeeded, so the caller always gets a visible top
		// gate.
		NLUtils.showBases(gate);
		return gate;
	}

	/**
	 * Traces the given point in the requested directions and returns the gate to expand.
	 */
	public static final NLInstanceGate connectPathPoint(NLInstanceGate gate, TCPathPoint point1, TCEndSet endSet1,
			TCPathChain chain1, TCEndSet endSet2, TCPathChain chain2, TCPathPoint cause, TCOperation op,
			DProgressMonitor pm) throws DCanceledException {
		pm.checkCanceled();

		// The center point is classified once, and both directions receive the same kind.
		TCEndPointKind centerPointKind = TCViewUtilsBatch.classifyEndPoint(point1, endSet1, endSet2, cause);

		boolean wasAdded = false;
		// traceChain walks with getPrevious, so tracing starts at the chain's next point rather
		// than at point1. DRIVE uses chain1 and LOAD uses chain2, and DRIVE_AND_LOAD runs both.
		if ((op == TCOperation.DRIVE) || (op == TCOperation.DRIVE_AND_LOAD)) {
			TCPathPoint d = chain1.getNext(point1);
			// Counts as added only when the center gate was found and the whole chain was
			// connected; with |= either direction is enough.
			wasAdded |= traceFromPoint(gate, d, centerPointKind, chain1, cause, TCOperation.DRIVE, pm) != null;
		}

		if ((op == TCOperation.LOAD) || (op == TCOperation.DRIVE_AND_LOAD)) {
			TCPathPoint i = chain2.getNext(point1);
			wasAdded |= traceFromPoint(gate, i, centerPointKind, chain2, cause, TCOperation.LOAD, pm) != null;
		}

		// When nothing was traced, the gate is only shown and returned, and pruning and detaching
		// are skipped.
		if (!wasAdded) {
			NLUtils.showBases(gate);
			return gate;
		}

		pruneGate(gate, pm);

		// Picks the lowest instance gate that holds all visible content, or null when nothing
		// under gate is visible; in that case gate itself is used.
		NLInstanceGate expandGate = findUniqueInstanceGate(gate, pm);

		if (expandGate == null) {
			expandGate = gate;
		}

		// Detaches the chosen gate from its parent so it becomes the root of what is returned. A
		// top-level gate, such as the fallback root, is left in place.
		removeGateConnections(expandGate);

		NLUtils.showBases(expandGate);

		return expandGate;
	}

	/**
	 * Searches the unique top leading gate.
	 */
	private static final NLInstanceGate findUniqueInstanceGate(NLInstanceGate gate, DProgressMonitor pm)
			throws DCanceledException {
		pm.checkCanceled();

		if (gate == null) {
			return null;
		}

		// A gate that already shows something is returned without looking at its children.
		if (NLUtils.anyVisible(gate)) {
			return gate;
		}

		NLInstanceGate candidate = null;
		// Only instance gates are searched; logic and other gate kinds cannot hold the candidate.
		for (NLGate c : gate.getGates()) {
			if (!(c instanceof NLInstanceGate)) {
				continue;
			}

			NLInstanceGate uniqueCandidate = findUniqueInstanceGate((NLInstanceGate) c, pm);

			if (uniqueCandidate == null) {
				continue;
			}

			// A second distinct candidate ends the search with this gate, the lowest one holding
			// both visible subtrees; null would let a parent pick a sibling and drop them.
			if (candidate != null) {
				return gate;
			}

			candidate = uniqueCandidate;
		}

		// Returns the result of the single child that had visible content, or null when none had
		// any. For example, with children A (visible) and B (nothing) the result is A's candidate;
		// with both visible it is this gate.
		return candidate;
	}


	/**
	 * Finds the gate of the given point and traces the chain from it.
	 */
	private static final NLInstanceGate traceFromPoint(NLInstanceGate gate, TCPathPoint point,
			TCEndPointKind endPointKind, TCPathChain chain, TCPathPoint cause, TCOperation op, DProgressMonitor pm)
			throws DCanceledException {
		pm.checkCanceled();

		if ((gate == null) || (point == null) || (chain == null)) {
			return null;
		}

		// The center gate must match both the element and the hierarchical path of the node. A
		// fresh recursion set is used for each call.
		NLInstanceGate centerGate = findGateInTree(gate, point.node, new HashSet<Object>());

		// The collapsed gate returned by clearGateSet replaces the found one and is where tracing
		// continues; a null stays null.
		centerGate = clearGateSet(centerGate);

		if (centerGate == null) {
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
					"Could not find TC gate for ", point.node);
			return null;
		}

		// On success the last gate reached by the backward walk is returned, and callers treat
		// non-null as success.
		NLInstanceGate lastGate = traceChain(centerGate, point, endPointKind, chain, cause, op, pm);

		if (lastGate == null) {
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
					"Could not connect TC gates", lastGate, centerGate);
			return null;
		}

		return lastGate;
	}

	/**
	 * Traces the chain.
	 */
	private static final NLInstanceGate traceChain(NLInstanceGate centerGate, TCPathPoint centerPoint,
			TCEndPointKind endPointKind, TCPathChain chain, TCPathPoint cause, TCOperation op, DProgressMonitor pm)
			throws DCanceledException {
		pm.checkCanceled();

		if ((centerGate == null) || (centerPoint == null) || (chain == null)) {
			return null;
		}

		// The end-point kind is applied only to the first point. Once connectElement uses it, it
		// is cleared so later connections from this point do not mark a port with it again.
		if (connectElement(centerGate, centerPoint.element, endPointKind, op)) {
			endPointKind = null;
		}

		// Walks the chain backward, from effect toward cause.
		TCPathPoint nextPoint = chain.getPrevious(centerPoint);

		// No further gate available. Done
		if (nextPoint == null) {

			// At the start of the chain the point is classified again with no end sets, so only
			// the cause decides its kind. That kind is applied and the element's own connection is
			// revealed.
			TCEndPointKind lastPointKind = TCViewUtilsBatch.classifyEndPoint(centerPoint, null, null, cause);

			connectElement(centerGate, centerPoint.element, lastPointKind, op);

			NLConnection connection = centerGate.findConnectionFor(centerPoint.element);

			propagateConnection(connection, (centerPoint.element instanceof HierarchicalElement), op);

			return centerGate;
		}

		// findGateForNode tries the current gate, then enclosing blocks, then blocks below it.
		NLInstanceGate nextGate = findGateForNode(centerGate, nextPoint.node);

		nextGate = clearGateSet(nextGate);

		boolean connectionMade = false;
		// Both points sit in the same instance, so a logic gate models the statement between them.
		// compareDirection decides which point is the forks side. A direction of 0 (neither point
		// assign-like) leaves connectionMade false and ends the trace.
		if (nextGate == centerGate) {
			final int direction = compareDirection(nextPoint, centerPoint);
			if (direction > 0) {
				connectionMade = connectLogicGate(centerGate, nextPoint, centerPoint, direction, endPointKind, op, pm);
			}
			else if (direction < 0) {
				connectionMade = connectLogicGate(nextGate, centerPoint, nextPoint, direction, endPointKind, op, pm);
			}
		}
		else {
			// The points belong to different instances, so they are joined through a port of the
			// inner gate.
			connectionMade = connectGates(nextGate, nextPoint, centerGate, centerPoint, endPointKind, op, pm);
		}

		if (!connectionMade) {
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
					"Could not connect TC gates", nextGate, centerGate);
			return null;
		}

		// Recurses once per chain step with a null kind, because only the first step carries the
		// end-point kind. The depth therefore grows with the chain length.
		return traceChain(nextGate, nextPoint, null, chain, cause, op, pm);
	}

	/**
	 * Connects the element. Returns true when the end point kind was consumed.
	 */
	private static boolean connectElement(NLInstanceGate centerGate, IRfNamedElement element,
			TCEndPointKind endPointKind, TCOperation op) {
		if ((centerGate == null) || (element == null) || (endPointKind == null)) {
			return false;
		}

		// Try to expand sequential blocks
		if (expandSequentialBlocks(centerGate, element, endPointKind, op)) {
			endPointKind = null;
		}

		// Try to mark the port
		NLPort port = centerGate.getPortByElement(element);
		if (markPortKind(port, endPointKind)) {
			endPointKind = null;
		}

		// Returns true when either the block expansion or the port marking used the kind.
		if (endPointKind == null) {
			return true;
		}

		return false;
	}

	/**
	 * Removes the gate cross-links.
	 */
	private static final void removeGateConnections(NLInstanceGate g) {
		// A top-level gate has no parent to detach from, and null is ignored.
		if ((g == null) || (g.isTopLevel())) {
			return;
		}

		// Clear the ports..
		for (NLPort p : g.getPorts()) {
			// Connections that belong to g itself are internal and are kept; only links to other
			// gates are cut.
			for (NLConnection c : p.getOtherGateConnections()) {
				if (c.getGate() == g) {
					continue;
				}

				NLFactory.disconnectPortFromConnection(p, c);
			}
		}

		// The parent is read and the gate removed from it before the parent reference is cleared,
		// because the order matters here.
		g.getParentGate().removeGate(g);
		g.setGate((NLGate) null);
	}

	/**
	 * Compares instance direction.
	 */
	private static final int compareDirection(TCPathPoint nextPoint, TCPathPoint firstPoint) {
		// firstPoint is tested first, so when both points are assign-like the result is 1. When
		// only nextPoint is assign-like the result is -1, and it is 0 when neither is or either
		// point is null.
		if ((nextPoint != null) && (firstPoint != null) && firstPoint.isAssignLike()) {
			return 1;
		}

		if ((firstPoint != null) && (nextPoint != null) && nextPoint.isAssignLike()) {
			return -1;
		}

		return 0;
	}

	/**
	 * Connects a logic gate with given formula and marks the touched connections and ports.
	 */
	private static final boolean connectLogicGate(NLInstanceGate currentGate, TCPathPoint heedPoint,
			TCPathPoint forksPoint1, int pointDirection, TCEndPointKind centerPointKind, TCOperation op,
			DProgressMonitor pm) throws DCanceledException {
		pm.checkCanceled();

		if ((currentGate == null) || (forksPoint1 == null)) {
			return false;
		}

		// The formula is resolved against the design of the current gate and the elaboration
		// instance of its nearest instance ancestor, when that ancestor has a wrapper.
		IRfNamedElement design = currentGate.getUserDataAs(IRfNamedElement.class);

		NLGate parent = currentGate.getInstanceAncestor();
		DiagramInstanceWrapper wrapp = parent != null ? parent.getUserDataAs(DiagramInstanceWrapper.class) : null;

		LogicForm beans = forksPoint1.getLogicForm(design, wrapp != null ? wrapp.getInstance() : null);

		// Without a logic form or a statement nothing is added and false stops the caller's trace.
		if (beans == null) {
			return false;
		}

		TCStatement s = forksPoint1.statement;

		if (s == null) {
			return false;
		}

		pm.checkCanceled();
		// A gate already created for the same statement is reused, so repeated traces share one
		// logic gate.
		NLGate gate = getOrAddLogicGate(NLLogicStatement.create(beans, s), currentGate);

		if (gate != null) {

			NLConnection connection1 = currentGate.findConnectionFor(forksPoint1.element);

			// The forks point's connection is always revealed, and the heed point's only when it
			// exists.
			propagateConnection(connection1, (forksPoint1.element instanceof HierarchicalElement), op);

			if (heedPoint != null) {
				NLConnection connection2 = currentGate.findConnectionFor(heedPoint.element);
				propagateConnection(connection2, (heedPoint.element instanceof HierarchicalElement), op);
				// A positive direction marks the port of the forks element, and otherwise the port
				// of the heed element. A point whose statement is assign-like is treated as the
				// forks side.
				markPortKind(gate.getPortByElement((pointDirection > 0) ? forksPoint1.element : heedPoint.element),
						centerPointKind);
			}
			else {
				markPortKind(gate.getPortByElement((pointDirection > 0) ? forksPoint1.element : null), centerPointKind);
			}
		}

		return true;
	}

	/**
	 * Connects the in/out port between two gates using the given formula and marks the touched connections and ports.
	 */
	private static final boolean connectGates(NLInstanceGate currentGate, TCPathPoint currentPoint,
			NLInstanceGate nextGate, TCPathPoint forksPoint2, TCEndPointKind centerPointKind, TCOperation op,
			DProgressMonitor pm) throws DCanceledException {
		pm.checkCanceled();

		if ((currentGate == null) || (currentPoint == null) || (nextGate == null) || (forksPoint2) == null) {
			return false;
		}

		TCStatement s = forksPoint2.statement;

		// 1 means nextGate is nested inside currentGate. The inner gate's port is used in both
		// branches, with the logic form built from the outer side's node.
		int direction = nextGate.isDescendantOf(currentGate) ? 1 : -1;

		if (direction > 0) {
			return connectPorts(nextGate, forksPoint2, currentGate, currentPoint, s,
					buildLogicForm(forksPoint2, currentPoint.node), direction, centerPointKind, op, pm);
		}
		else {
			return connectPorts(currentGate, currentPoint, nextGate, forksPoint2, s,
					buildLogicForm(forksPoint2, forksPoint2.node), direction, centerPointKind, op, pm);
		}
	}

	/**
	 * Actually connects the port.
	 */
	private static final boolean connectPorts(NLInstanceGate currentGate, TCPathPoint currentPoint,
			NLInstanceGate nextGate, TCPathPoint forksPoint2, TCStatement s, LogicForm beans, int pointDirection,
			TCEndPointKind centerPointKind, TCOperation op, DProgressMonitor pm) throws DCanceledException {
		pm.checkCanceled();

		NLPort port = currentGate.getPortByElement(currentPoint.element);

		if (port == null) {
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
					"Could not find port for connecting trace", currentGate, port);
			return false;
		}

		// The flag is set before any linking, so it stays on the port even when the connection
		// below fails.
		port.getParameters().addFlag(NLParametersFlag.IS_PORT_IN_PORT_CONNECTION);

		// TODO handle bundles
		if ((beans != null) && !port.isBundle()) {
			s.goToInfo.text = "";

			// The connection is created in nextGate from the formula and statement, and is told
			// whether the port is an output.
			NLConnection connection = NLFactory.connectLogicForm(beans, s, nextGate,
					(port.getDirection() == NLPortDirection.DIR_OUT));

			// If the port cannot join the formula connection, direct binding to the element is
			// tried instead.
			if (!NLFactory.connectPortToConnection(port, connection)) {
				// Fall back to binding the port directly
				return connectPortToElement(currentGate, port, nextGate, forksPoint2.element, op);
			}

			// Plus the origin connection must be marked
			NLGate renderedGate = getOrAddLogicGate(NLLogicStatement.create(beans, s), nextGate);

			if (renderedGate == null) {
				return false;
			}

			propagateConnection(connection, false, op);

			NLConnection connection2 = nextGate.findConnectionFor(forksPoint2.element);

			propagateConnection(connection2, (forksPoint2.element instanceof HierarchicalElement), op);

			// Marks the rendered gate's port on the inner element for direction 1, or on the
			// element of forksPoint2 otherwise.
			markPortKind(renderedGate.getPortByElement((pointDirection > 0) ? currentPoint.element
					: forksPoint2.element), centerPointKind);

			return true;
		}

		return connectPortToElement(currentGate, port, nextGate, forksPoint2.element, op);
	}

	/**
	 * Connects the given port to the given element.
	 */
	private static final boolean connectPortToElement(NLInstanceGate currentGate, NLPort port, NLInstanceGate nextGate,
			IRfNamedElement element, TCOperation op) {
		// A bundle port is bound to the first segment of a hierarchical element, and other
		// elements are used as given.
		if (port.isBundle()) {
			element = (element instanceof HierarchicalElement) ? ((HierarchicalElement) element).getFirstSegment()
					: element;
		}
		if (!currentGate.bindPort(port, nextGate, element)) {
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
					"Could not trace connect port to signal", port, element);
			return false;
		}

		// The connection is looked up with the element as possibly narrowed for a bundle, so it
		// matches what was bound.
		NLConnection connection2 = nextGate.findConnectionFor(element);

		propagateConnection(connection2, (element instanceof HierarchicalElement), op);

		return true;
	}

	/**
	 * Returns the logic gate of the statement, creating it if missing.
	 */
	private static final NLGate getOrAddLogicGate(NLLogicStatement lStatement, NLInstanceGate instanceParent) {
		if ((lStatement == null) || (instanceParent == null)) {
			return null;
		}

		// Lookup by statement keeps one logic gate per statement in each instance parent.
		NLGate found = instanceParent.findGateFor(lStatement);

		if (found == null) {
			found = instanceParent.addGate(NLFactory.createGateFor(lStatement, instanceParent));
			if (found == null) {
				KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
						"Could not add logic gate in the trace path (cause - > effect)", instanceParent);
				return null;
			}

			// A new gate and all its ports start hidden, and propagateConnection later reveals
			// only the ports on the traced path. A gate that was found keeps its visibility.
			NLUtils.hideBases(found);

			for (NLPort p : found.getPorts()) {
				NLUtils.hideBases(p);
			}
		}

		return found;
	}

	/**
	 * Propagates the connection.
	 */
	private static final boolean propagateConnection(NLConnection connection, boolean propagateBundles,
			TCOperation op) {
		if (connection == null) {
			return false;
		}

		boolean wasHidden = false;

		// The connection is shown before its ports are looked at.
		NLUtils.showBases(connection);

		for (NLPort p : connection.getPorts()) {

			NLGate pGate = p.getGate();

			if (pGate == null) {
				continue;
			}

			NLGateKind pKind = pGate.getKind2();

			// For bundle gates, the connections of the same-named port are revealed with
			// propagateBundles false, so this goes down only one level.
			if ((propagateBundles) && (pKind == NLGateKind.BUNDLE)) {

				NLPort bundleSamePort = pGate.getSameNamedPort();

				if (bundleSamePort != null) {
					for (NLConnection bundleConnection : bundleSamePort.getConnections()) {
						propagateConnection(bundleConnection, false, op);
					}
				}
			}

			// Ports of virtual logic gates are revealed only in the traced direction: output ports
			// for DRIVE and input ports for LOAD. A DRIVE_AND_LOAD op reveals none of them here.
			if ((pKind == NLGateKind.LOGIC) && ((NLLogicGate) pGate).isVirtual()) {
				if ((op == TCOperation.DRIVE) && (p.getDirection() == NLPortDirection.DIR_OUT)
						|| (op == TCOperation.LOAD) && (p.getDirection() == NLPortDirection.DIR_IN)) {
					// The return value reports whether any such virtual-gate port was revealed,
					// and expandSequentialBlocks uses it as its result.
					wasHidden = true;
					NLUtils.showBases(p, pGate);
					p.setFlag(NLParametersFlag.OUTER_VISIBLE);
					p.setFlag(NLParametersFlag.INNER_VISIBLE);
				}
			}
			else {
				// Ports on every other gate kind are revealed with both visibility flags, whatever
				// the op.
				NLUtils.showBases(p, pGate);

				p.setFlag(NLParametersFlag.OUTER_VISIBLE);
				p.setFlag(NLParametersFlag.INNER_VISIBLE);
			}
		}

		return wasHidden;
	}

	/**
	 * Tries to prune the gate. Makes decisions on the gate kind.
	 */
	private static final void pruneGate(NLInstanceGate gate, DProgressMonitor pm) throws DCanceledException {
		pm.checkCanceled();

		// Gates that are not expanded, and their subtrees, are left as they are.
		if (!NLUtils.isExpanded(gate)) {
			return;
		}

		// If sequential block and has something within, expand
		if ((gate.getKind2() == NLGateKind.BLOCK) && NLProcessors.hasVisibleContent(gate)) {
			NLUtils.showBases(gate);
		}

		for (NLGate c : gate.getGates()) {
			if (c instanceof NLInstanceGate) {
				pruneGate((NLInstanceGate) c, pm);
			}
		}
	}

	/**
	 * Searches the gate containing the desired TC node.
	 * 
	 * Topmost first, hierarchical.
	 */
	private static final NLInstanceGate findGateForNode(NLInstanceGate gate, TCNode node) {
		// With a null node the gate is returned as it is.
		if ((gate == null) || (node == null)) {
			return gate;
		}

		if (node.element == gate.getUserDataAs(IRfNamedElement.class)) {
			return gate;
		}

		// The search starts at the parent and climbs only through block gates; see
		// findBlockGateForNode.
		final NLInstanceGate blockGate = findBlockGateForNode(gate.getParentGate(), node);

		if (blockGate != null) {
			return blockGate;
		}

		// Falls back to a breadth-first search that goes through nested blocks below this gate.
		return searchGateForNode(gate, node, true);
	}

	/**
	 * Marks the port with the trace flags of the given end point kind.
	 */
	private static final boolean markPortKind(NLPort port, TCEndPointKind endPointKind) {
		if ((port == null) || (endPointKind == null)) {
			return false;
		}

		NLPortDirection direction = port.getDirection();
		NLGate pGate = port.getGate();
		boolean isLogic = NLUtils.isLogicGate((NLAbstractBase) pGate);

		// A port on a non-virtual logic gate is only logged and is still marked below.
		if (isLogic && !((NLLogicGate) pGate).isVirtual()) {
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
					"Combinational logic gate port is TC source/destination/start", port);
		}

		switch (endPointKind) {
			case SOURCE:
				// An output port as SOURCE, or an input port as DESTINATION below, on a non-logic
				// gate is logged but still flagged.
				if ((direction == NLPortDirection.DIR_OUT) && !isLogic) {
					KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
							"Output port is TC source", port);
				}
				port.getParameters().addFlag(NLParametersFlag.IS_TRACE_SOURCE);
				break;
			case DESTINATION:
				if ((direction == NLPortDirection.DIR_IN) && !isLogic) {
					KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
							"Input port is TC destination", port);
				}
				port.getParameters().addFlag(NLParametersFlag.IS_TRACE_DESTINATION);
				break;
			// MIXED sets both the source and destination flags on the same port.
			case MIXED:
				port.getParameters().addFlag(NLParametersFlag.IS_TRACE_SOURCE)
						.addFlag(NLParametersFlag.IS_TRACE_DESTINATION);
				break;
			case START:
				port.getParameters().addFlag(NLParametersFlag.IS_TRACE_START);
				break;
			default:
				// Any other kind leaves the port unflagged and returns false, so the caller keeps
				// the kind.
				return false;
		}

		return true;
	}

	/**
	 * Searches the block containing the desired TC node.
	 */
	private static final NLInstanceGate findBlockGateForNode(NLInstanceGate gate, TCNode node) {
		if ((gate == null) || (node == null)) {
			return gate;
		}

		NLInstanceGate currentGate = gate;
		// Each gate is checked for a match before its kind, so the first non-block ancestor is
		// still tested and then stops the climb. For example, with parents block, block, module,
		// all three are checked and the search ends at the module.
		do {
			if (node.element == currentGate.getUserDataAs(IRfNamedElement.class)) {
				return currentGate;
			}

			if (currentGate.getKind2() != NLGateKind.BLOCK) {
				return null;
			}
		} while ((currentGate = currentGate.getParentGate()) != null);

		return null;
	}

	/**
	 * Search gate of the given node in the list on hierarchical level
	 */
	private static final NLInstanceGate searchGateForNode(NLInstanceGate gate, TCNode node, boolean recursive) {
		if ((gate == null) || (node == null)) {
			return gate;
		}

		final Queue<NLInstanceGate> fifo = new ArrayDeque<>();

		fifo.add(gate);

		while (!fifo.isEmpty()) {
			NLInstanceGate currentGate = fifo.poll();

			// Each queued gate is collapsed before its children are read.
			currentGate.collapse((Set<Object>) null);

			for (NLGate g : currentGate.getGates()) {
				// A DummyInstance is replaced by its design on both sides, and the elements are
				// compared by identity. A match also needs a block gate or a gate whose TC node is
				// this exact node.
				if (((node.element instanceof DummyInstance ? ((DummyInstance) node.element).design : node.element) == (g
						.getUserDataAs(IRfNamedElement.class) instanceof DummyInstance ? ((DummyInstance) g
						.getUserDataAs(IRfNamedElement.class)).design : g.getUserDataAs(IRfNamedElement.class)))
						&& ((g.getKind2() == NLGateKind.BLOCK) || (g
								.getUserDataAs(TCNode.class) == node))) {
					return (NLInstanceGate) g;
				}

				// Only block children are queued, so the search never enters child instances. With
				// recursive false only the direct children of gate are checked.
				if (recursive && (g.getKind2() == NLGateKind.BLOCK)) {
					fifo.add((NLInstanceGate) g);
				}
			}

		}

		return null;
	}

	/**
	 * Searches the gate associated with the given TC node in the instance tree.
	 * 
	 * The gate matches when both its element and its path match the node; otherwise the children are searched.
	 */
	private static final NLInstanceGate findGateInTree(NLInstanceGate centerGate, TCNode node, Set<Object> recursionSet) {
		if ((centerGate == null) || (node == null)) {
			return null;
		}

		// An element match alone is not enough; the gate path must equal the node path, which
		// tells apart several instances of one design.
		if ((node.element == centerGate.getUserDataAs(IRfNamedElement.class))
				&& NLUtils.getGatePath(centerGate).equals(NLUtils.getTcNodePath(node))) {

			return centerGate;
		}

		centerGate.collapse(recursionSet);

		for (NLGate gate : centerGate.getGates()) {
			if (!(gate instanceof NLInstanceGate)) {
				continue;
			}

			// The element is added to the set before going down into a child and removed after a
			// branch that fails. The set therefore holds the elements of the ancestor chain, and a
			// successful branch returns before removal.
			NLProcessors.addGateElement(centerGate, recursionSet);

			NLInstanceGate found = findGateInTree((NLInstanceGate) gate, node, recursionSet);
			if (found != null) {
				return found;
			}

			NLProcessors.removeGateElement(centerGate, recursionSet);
		}

		return null;
	}

	/**
	 * Checks if expanding the given element is possible and eventually marks it.
	 */
	private static final boolean expandSequentialBlocks(NLInstanceGate gate, IRfNamedElement element,
			TCEndPointKind endPointKind, TCOperation op) {
		if ((gate == null) || (element == null)) {
			return false;
		}

		if (endPointKind == null) {
			return false;
		}

		IRfDesignElement design = gate.getDesign();

		if (design == null) {
			return false;
		}

		// Concurrent blocks are collected first, and their key set is passed to the collection of
		// sequential blocks.
		Map<IRfNamedElement, LogicForm> combinMap = new LinkedHashMap<IRfNamedElement, LogicForm>(4);

		DesignUtils.collectConcurrentBlocksWithOperators(design, combinMap, LFConverterOptions.NL_INSTANCE_SET,
				NLInstanceGate.flatteningOptions, NLInstanceGate.progressMonitor);

		Map<IRfNamedElement, LogicForm> alwaysMap = new LinkedHashMap<>(4);

		DesignUtils.collectSequentialBlocksWithOperators2(design, alwaysMap, combinMap.keySet(),
				LFConverterOptions.NL_INSTANCE_SET, NLInstanceGate.flatteningOptions, NLInstanceGate.progressMonitor);

		// With no sequential blocks the kind is not used, so the caller can still apply it to a
		// port.
		if (alwaysMap.isEmpty()) {
			return false;
		}

		// Each added always-block gate and its ports start hidden. Outputs are flagged as trace
		// sources and inputs as destinations.
		gate.addAlwaysBlockGates(alwaysMap, g -> {
			NLUtils.hideBases(g);

			for (NLPort p : g.getPorts()) {
				NLUtils.hideBases(p);

				if (p.getDirection() == NLPortDirection.DIR_OUT) {
					markPortKind(p, TCEndPointKind.SOURCE);
				}
				else if (p.getDirection() == NLPortDirection.DIR_IN) {
					markPortKind(p, TCEndPointKind.DESTINATION);
				}
			}

		}, true);

		NLConnection connection = gate.findConnectionFor(element);

		// The kind counts as used only when revealing the element's connection uncovered a port of
		// a virtual logic gate.
		return propagateConnection(connection, (element instanceof HierarchicalElement), op);
	}

	/**
	 * Procures the logic form of a port connection statement.
	 */
	private static LogicForm buildLogicForm(TCPathPoint currentPoint, TCNode endPointNode) {
		if ((currentPoint == null) || (endPointNode == null)) {
			return null;
		}

		TCStatement statement = currentPoint.statement;

		// Only port-connection statements give a formula, and every other statement kind returns
		// null so the caller binds ports directly.
		if ((statement == null) || (statement.kind != TCStatement.TCStatementKind.PORT_CONNECTION)) {
			return null;
		}

		// The formula is resolved in the elaboration instance that encloses the end-point node, or
		// with a null instance when there is none.
		TCNode instanceParent = endPointNode.getEnclosingInstance();

		ELInstance elInstance = instanceParent != null ? instanceParent.getElInstance() : null;

		return currentPoint.getLogicForm(endPointNode.element, elInstance);
	}

	/**
	 * Traces the hot nodes below the given node, including the redundant links.
	 */
	public static final NLInstanceGate traceNodeRedundant(NLInstanceGate centerGate, TCNode node, TCPathPoint nextPoint,
			TCEndSet endSet1, TCPathChain chain1, TCPathRedundance redundance1, TCEndSet endSet2, TCPathChain chain2,
			TCPathRedundance redundance2, DProgressMonitor pm) throws DCanceledException {
		pm.checkCanceled();

		// Bundle fields shift names: endSet1, chain1 and redundance1 fill endSet, chain and
		// redundance, while endSet2, chain2 and redundance2 fill endSet1, chain1 and redundance1.
		Bundle bundle = new Bundle(nextPoint, endSet1, chain1, redundance1, endSet2, chain2, redundance2, pm);

		traceNodes(centerGate, node, bundle);

		pruneGate(centerGate, pm);

		NLUtils.showBases(centerGate);

		return centerGate;
	}

	/**
	 * Does the main traceback of the TC model
	 */
	private static void traceNodes(NLInstanceGate centerGate, TCNode node, Bundle bundle)
			throws DCanceledException {
		// Breadth-first walk over the TC node tree, with each node paired with its instance gate.
		final Queue<PairInstanceNode> queue = new ArrayDeque<>();

		queue.add(new PairInstanceNode(centerGate, node));

		// Only the side effects of showing and collapsing are needed here, and the returned gate
		// is not used.
		clearGateSet(centerGate);

		while (!queue.isEmpty()) {
			bundle.monitor.checkCanceled();

			PairInstanceNode sourceInstance = queue.poll();

			for (TCNode child : sourceInstance.getNode().getChildren()) {
				// Only hot subtrees are followed, and each child's gate is looked for among the
				// direct children of the parent's gate.
				if (child.isHotRecursive()) {

					NLInstanceGate gate = searchGateForNode(sourceInstance.getGate(), child, false);
					if (gate == null) {
						KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
								"Could not find TC instance", child);
						continue;
					}
					clearGateSet(gate);

					queue.add(new PairInstanceNode(gate, child));
				}
			}

			// Each element carries a bit mask: DRIVE_VALUE and LOAD_VALUE both set give two
			// traces, and neither bit gives none.
			Map<IRfNamedElement, Long> map = sourceInstance.getNode().getOperationMap();

			List<Pair<NLConnection, Pair<IRfNamedElement, TCOperation>>> pairs = new ArrayList<>(map.size());

			for (Map.Entry<IRfNamedElement, Long> e : map.entrySet()) {
				long op = e.getValue();

				// Drive
				if ((op & TCOperation.DRIVE_VALUE) != 0) {
					pairs.add(traceSignal(sourceInstance, e.getKey(), TCOperation.DRIVE, bundle));
				}

				// Load
				if ((op & TCOperation.LOAD_VALUE) != 0) {
					pairs.add(traceSignal(sourceInstance, e.getKey(), TCOperation.LOAD, bundle));
				}
			}

			// Connections are revealed only after every signal of this node has been traced.
			// Failed traces (null pairs) are skipped, and each pair uses its own element and op.
			pairs.stream()
					.filter(Objects::nonNull)
					.forEach(p -> propagateConnection(p.first, (p.second.first instanceof HierarchicalElement),
							p.second.second));
		}
	}

	/**
	 * Traces the signal in the given direction, including the additional causes furnished by the redundance.
	 * 
	 * @param sourceInstance
	 *            the upstream source of the signal
	 */
	private static Pair<NLConnection, Pair<IRfNamedElement, TCOperation>> traceSignal(PairInstanceNode sourceInstance,
			IRfNamedElement element, TCOperation op, Bundle bundle) throws DCanceledException {
		bundle.monitor.checkCanceled();

		// DRIVE uses the chain and redundance the caller passed first, and LOAD uses the second
		// pair; see Bundle.
		TCPathChain currentChain = op == TCOperation.DRIVE ? bundle.chain : bundle.chain1;

		TCPathRedundance currentRedundance = op == TCOperation.DRIVE ? bundle.redundance : bundle.redundance1;

		NLInstanceGate gate = sourceInstance.getGate();

		if (gate == null) {
			return null;
		}

		// A point is built for this node and element with a null statement, and its next point on
		// the chain is the effect that gets traced.
		TCPathPoint point = currentChain.getNext(TCPathPoint.create(sourceInstance.getNode(), element, null));

		KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION, "Reached hot signal ",
				element);

		TCEndPointKind endPointKind = TCViewUtilsBatch.classifyEndPoint(point, bundle.endSet, bundle.endSet1,
				bundle.point);

		if (connectElement(gate, element, endPointKind, op)) {
			endPointKind = null;
		}

		// A hierarchical element is looked up by its first segment, because connections are found
		// on that segment.
		IRfNamedElement connectionElement = (element instanceof HierarchicalElement)
				? ((HierarchicalElement) element).getFirstSegment() : element;

		// Connect
		NLConnection connection = gate.findConnectionFor(connectionElement);

		if (connection == null) {
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
					"Could not find trace signal in gate", connectionElement, gate);
			return null;
		}

		// Connect trace
		traceLink(currentChain.getPrevious(point), gate, point, endPointKind, op, bundle);

		// Trace all additional causes
		List<TCPathLink> links = currentRedundance.getLinks(point);

		if (links != null) {
			for (TCPathLink link : links) {
				traceLink(link.from, gate, link.to, null, op, bundle);

				KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
						"Additional cause for effect", link.from, link.to);
			}
		}

		// Returns the connection together with the element and op, so traceNodes can reveal it
		// later with the right bundle handling.
		return new Pair<>(connection, new Pair<>(element, op));
	}

	/**
	 * Connects the given path.
	 */
	private static final void traceLink(TCPathPoint point, NLInstanceGate gate, TCPathPoint redundantPoint,
			TCEndPointKind endPointKind, TCOperation op, Bundle bundle) throws DCanceledException {
		if (redundantPoint == null) {
			return;
		}

		// Port expressions need no link here and are skipped.
		if (redundantPoint.isPortExpression()) {
			return;
		}

		// An assign-like point always gets a logic gate in the same instance with direction 1, so
		// its own element is the marked port. Failures are only logged.
		if (redundantPoint.isAssignLike()) {
			if (!connectLogicGate(gate, point, redundantPoint, 1, endPointKind, op, bundle.monitor)) {
				KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
						"Could not create logic for ", redundantPoint);
			}
		}
		else if (redundantPoint.isPortConnection() && (point != null)) {
			NLInstanceGate nextGate = findGateForNode(gate, point.node);

			nextGate = clearGateSet(nextGate);

			if (!connectGates(nextGate, point, gate, redundantPoint, endPointKind, op, bundle.monitor)) {
				KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
						"Could not connect TC gates", nextGate, gate);
			}
		}
		else {
			KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
					"No need to connect TC signal ", gate, redundantPoint);
		}
	}

	/**
	 * In expanded gates, removes non-input ports that are visible, have no connections to other
	 * gates and carry no trace source, destination or start flag. Nothing is removed for LOAD.
	 */
	public static final void hideNonInputPorts(NLGate gate, TCOperation op, DProgressMonitor pm)
			throws DCanceledException {
		pm.checkCanceled();

		// Only applies to DRIVE and DRIVE_AND_LOAD
		if ((op != TCOperation.DRIVE) && (op != TCOperation.DRIVE_AND_LOAD)) {
			return;
		}

		NLProcessors.removeMatchingPorts(gate, g -> NLUtils.isExpanded(g), p -> {
			if (p.getDirection() == NLPortDirection.DIR_IN) {
				return false;
			}

			if (!p.hasFlag(NLParametersFlag.IS_VISIBLE)) {
				return false;
			}

			if (!p.getOtherGateConnections().isEmpty()) {
				return false;
			}

			boolean modified = !p.getParameters().hasAnyFlag(NLParametersFlag.IS_TRACE_SOURCE.value()
					| NLParametersFlag.IS_TRACE_DESTINATION.value() | NLParametersFlag.IS_TRACE_START.value());

			if (modified) {
				KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
						"Made invisible the non-input port", p);
			}

			return modified;
		}, pm);
	}

	/**
	 * Shows the gate and collapses it.
	 */
	public static NLInstanceGate clearGateSet(NLInstanceGate gate) {
		NLUtils.showBases(gate);
		// The collapsed gate returned by collapse is what callers continue with, and null gives
		// null.
		return (gate != null) ? gate.collapse((Set<Object>) null) : null;
	}

	/**
	 * Pairs an instance gate with its TC node.
	 */
	private static class PairInstanceNode extends Pair<NLInstanceGate, TCNode> {
		/**
		 * Pairs an instance gate with the TC node it stands for, as one queue entry in traceNodes.
		 */
		public PairInstanceNode(NLInstanceGate gate, TCNode node) {
			super(gate, node);
		}

		final NLInstanceGate getGate() {
			return first;
		}

		final TCNode getNode() {
			return second;
		}
	}

	/**
	 * Plain mutable holder with no equals or hashCode, so pairs compare by identity. toString
	 * prints, for example, <a, b>.
	 */
	private static class Pair<K, V> {
		K first;
		V second;

		public Pair(K first, V second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public String toString() {
			return new StringBuilder("<").append(first).append(", ").append(second).append(">").toString();
		}
	}

	/**
	 * Carries the arguments of traceNodeRedundant through the traversal so that traceSignal and
	 * traceLink can read them.
	 */
	private static class Bundle {
		/**
		 * The cause point used when classifying end points in traceSignal.
		 */
		final TCPathPoint point;
		final TCEndSet endSet;
		final TCPathChain chain;
		final TCPathRedundance redundance;
		final TCEndSet endSet1;
		final TCPathChain chain1;
		final TCPathRedundance redundance1;
		final DProgressMonitor monitor;

		public Bundle(TCPathPoint point, TCEndSet endSet, TCPathChain chain, TCPathRedundance redundance,
				TCEndSet endSet1, TCPathChain chain1, TCPathRedundance redundance1, DProgressMonitor pm) {
			this.point = point;
			this.endSet = endSet;
			this.chain = chain;
			this.redundance = redundance;
			this.endSet1 = endSet1;
			this.chain1 = chain1;
			this.redundance1 = redundance1;
			this.monitor = pm;
		}
	}

}
