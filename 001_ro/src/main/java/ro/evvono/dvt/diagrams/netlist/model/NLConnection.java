/*
 * Models one net of the netlist diagram, either a signal or a layout edge, as a set of connected
 * ports plus the KLay edges that draw it. Ports are kept in an insertion-ordered map, and the
 * direction helpers sort them into drivers and loads relative to the connection's own gate. An
 * edge built by merging connections keeps those connections and builds its go to infos from them
 * on first request, while a signal holds go to infos set from outside. traceConnections depends on
 * canTraceConnections having passed, because both resolve the same enclosing instance gate and
 * design signal.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import de.cau.cs.kieler.core.kgraph.KEdge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * An NLConnection is a signal or edge view element that keeps the list of connected ports.
 * If it's an edge, it keeps the connections that were merged into it.
 * @see NLGate
 */
public class NLConnection extends NLAbstractBase implements INLViewSelectable, INLViewSelectable3 {

	/**
	 * IMPLICIT_SIGNAL is matched only by isImplicitSignal, so isEdge, isSignal and isBundle all
	 * report false for it.
	 */
	public static enum NLConnectionKind {
		COMMON_SIGNAL, BUNDLE_SIGNAL, COMMON_EDGE, BUNDLE_EDGE, IMPLICIT_SIGNAL
	}

	/**
	 * Starts as the shared empty list rather than null; reset sets it to null, and getEdges turns
	 * that back into an empty list.
	 */
	private List<KEdge> edges = Collections.emptyList();

	private NLConnectionKind kind;//if this is a signal or an edge (bundle or not)
	/**
	 * Key and value are the same port, so lookup, replacement and removal use the port's equals
	 * and hashCode while the order of adding is kept.
	 */
	private Map<NLPort, NLPort> ports;//all ports connected to this connection

	//if this is an edge, keeps the connections that was merged into this one
	private List<NLConnection> connections = null;
	/**
	 * For a signal this is set through setGoToInfos; for an edge resolveGoToInfos fills it once
	 * and then reuses it.
	 */
	private Collection<GoToInfo> goToInfos;

	protected NLConnection(String name, NLGate gate, NLConnectionKind kind) {
		super(name, gate);
		this.kind = kind;
	}

	public NLConnectionKind getKind() {
		return kind;
	}

	public void setKind(NLConnectionKind kind) {
		this.kind = kind;
	}

	/**
	 * Gets the ports that are part of this connection.
	 */
	public @NotNull Collection<NLPort> getPorts() {
		// The map stays null until the first addPort or after reset, so an empty immutable set is
		// returned to let callers iterate without a null check.
		if (ports == null) {
			return Collections.emptySet();
		}
		return ports.values();
	}

	public boolean hasPorts() {
		if (ports != null && !ports.isEmpty()) {
			return true;
		}
		return false;
	}

	public void addPort(NLPort port) {
		if (ports == null) {
			ports = new LinkedHashMap<>();
		}
		// Adding a port equal to one already present replaces the stored entry, so a port is never
		// listed twice.
		ports.put(port, port);
	}

	public boolean removePort(NLPort port) {
		if (ports == null) {
			return false;
		}
		// Reports true only when an equal port was actually mapped.
		if (ports.remove(port) != null) {
			return true;
		}
		return false;
	}

	public boolean containsPort(NLPort port) {
		if (ports == null) {
			return false;
		}
		if (ports.get(port) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Collects the ports that drive this connection. Example: in gate G, a connection joined to
	 * G's input port a and to output port y of child gate C returns both a and y, while G's own
	 * outputs and C's inputs are left out.
	 */
	public @NotNull List<NLPort> getInputPorts2() {
		List<NLPort> c = new ArrayList<>();
		NLGate parrent = getGate();
		for (NLPort p : getPorts()) {
			//if the port is declared as output, this is considered to be an input in the design
			if (p.getGate() != parrent ? NLUtils.isOutputPort(p) : NLUtils.isInputPort(p)) {
				c.add(p);
			}
		}
		return c;
	}

	public @NotNull List<NLPort> getOutputPorts2() {
		List<NLPort> c = new ArrayList<>();
		NLGate parrent = getGate();
		for (NLPort p : getPorts()) {
			//if the port is declared as input, this is considered to be an output in the design
			if (p.getGate() != parrent ? NLUtils.isInputPort(p) : NLUtils.isOutputPort(p)) {
				c.add(p);
			}
		}
		return c;
	}

	/**
	 * Adds one entry per driving port, so a gate with two driving ports appears twice.
	 */
	public @NotNull List<NLGate> getInputGates() {
		List<NLGate> gates = new ArrayList<>();
		for (NLPort port : getInputPorts2()) {
			gates.add(port.getGate());
		}
		return gates;
	}

	public @NotNull List<NLGate> getOutputGates() {
		List<NLGate> gates = new ArrayList<>();
		for (NLPort port : getOutputPorts2()) {
			gates.add(port.getGate());
		}
		return gates;
	}

	public boolean isEdge() {
		if (kind == NLConnectionKind.COMMON_EDGE
			|| kind == NLConnectionKind.BUNDLE_EDGE) {
			return true;
		}
		return false;
	}

	public boolean isSignal() {
		if (kind == NLConnectionKind.COMMON_SIGNAL
			|| kind == NLConnectionKind.BUNDLE_SIGNAL) {
			return true;
		}
		return false;
	}

	public boolean isBundle() {
		if (kind == NLConnectionKind.BUNDLE_SIGNAL
			|| kind == NLConnectionKind.BUNDLE_EDGE) {
			return true;
		}
		return false;
	}

	public boolean isImplicitSignal() {
		if (kind == NLConnectionKind.IMPLICIT_SIGNAL) {
			return true;
		}
		return false;
	}

	/**
	 * Bidirectional edges are grouped with signals; implicit signals are not.
	 */
	public boolean isSignalOrBidirectional() {
		if (isSignal()
			|| hasFlag(NLParameters.NLParametersFlag.IS_BIDIRECTIONAL_EDGE)
		) {
			return true;
		}
		return false;
	}

	/**
	 * Connections are selectable only when they have go to infos.
	 */
	@Override
	public boolean isSelectable() {
		// An error is logged on every call that finds nothing to go to.
		if (getGoToInfos() == null || getGoToInfos().isEmpty()) {
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ACTION, "Go to source null for", this);
			return false;
		}
		return true;
	}

	public void setGoToInfos(Collection<GoToInfo> goToInfos) {
		this.goToInfos = goToInfos;
	}

	@Override
	public @NotNull Collection<GoToInfo> getGoToInfos() {
		// For an edge the merged connections decide: with no merged list the result is empty even
		// if setGoToInfos was called, otherwise the stored or newly resolved set is returned.
		if (isEdge()) {
			return resolveGoToInfos();
		} else {
			return goToInfos != null ? goToInfos : Collections.emptyList();
		}
	}

	@Override
	public boolean canTraceConnections() {
		NLGate gate = getGate();

		// A logic gate has no design of its own, so its parent gate is tried instead.
		if (NLUtils.isLogicGate(gate)) {
			//try to get a viable gate
			gate = gate.getParentGate();
		}
		if (!(gate instanceof NLInstanceGate)) {
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ACTION, "Trace Connections: Signal doesn't have a viable enclosing gate", this);
			return false;
		}

		IRfNamedElement design = ((NLInstanceGate) gate).getDesign();

		if (design == null) {
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ACTION, "Trace Connections: No design element found for gate", this);
			return false;
		}

		// The design signal is looked up by this connection's view label.
		IRfNamedElement signalDesign = design.getSignalWithPrefix(getViewLabel(), 1);

		if (signalDesign == null) {
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ACTION, "Trace Connections: Could not find signal", this);
			return false;
		}

		// The signal must belong to a project, because traceConnections hands that project on to
		// TCViewUtils.
		if (DVTUtilsCommon.INSTANCE.getProject(signalDesign) == null) {
			return false;
		}

		return true;
	}

	@Override
	public void traceConnections(TCOperation operation) {
		// Repeats the gate resolution of canTraceConnections, then casts to NLInstanceGate and
		// calls getDesign without checks, so it must only run after canTraceConnections returned
		// true.
		NLGate gate = getGate();

		if (NLUtils.isLogicGate(gate)) {
			//try to get a viable gate
			gate = gate.getParentGate();
		}

		ElementPath path = TCViewUtils.createEmptyPath(true);
		if (path == null) {
			// Fallback path built from the gate chain; a gate whose user data is not an
			// IRfNamedElement adds an empty name.
			path = NLUtils.getPathWithFunction(gate, g -> {
				IRfNamedElement element = g.getUserDataAs(IRfNamedElement.class);
				if (element == null) {
					return "";
				}
				return element.getName();
			});
		}

		IRfNamedElement signalDesign = ((NLInstanceGate) gate).getDesign().getSignalWithPrefix(getViewLabel(), 1);

		TCViewUtils.handleOperation(
			signalDesign,
			path,
			false,
			true,
			DVTUtilsCommon.INSTANCE.getProject(signalDesign), operation);
	}

	public void addEdge(KEdge edge) {
		// The field takes whatever list listAdd returns instead of being added to in place, since
		// it may still hold the immutable Collections.emptyList().
		edges = OptimizedUtils.listAdd(edges, edge);
	}

	public @NotNull Collection<KEdge> getEdges() {
		return (edges != null ? edges : Collections.emptyList());
	}

	public void setEdges(List<KEdge> edges) {
		this.edges = edges;
	}

	public void addConnection(NLConnection connection) {
		// The list is created even when the argument is null, so after addConnection(null)
		// getConnections is non-null and resolveGoToInfos runs its loop.
		if (this.connections == null) {
			this.connections = new ArrayList<>();
		}
		if (connection != null) {
			this.connections.add(connection);
		}
	}

	/**
	 * Returns the live list, or null when nothing was ever merged.
	 */
	public List<NLConnection> getConnections() {
		return this.connections;
	}

	//returns the go to infos of all the connections contained by this one
	public @NotNull Collection<GoToInfo> resolveGoToInfos() {
		if (connections == null) {
			return Collections.emptyList();
		}

		// Once resolved the set is cached, so connections merged afterwards do not change the
		// result until reset.
		if (goToInfos != null) {
			return goToInfos;
		}

		// A LinkedHashSet drops go to infos shared by several merged connections and keeps
		// first-seen order.
		goToInfos = new LinkedHashSet<>();
		for (NLConnection connection : connections) {
			goToInfos.addAll(connection.getGoToInfos());
		}

		return goToInfos;
	}

	/**
	 * Makes a copy of the connection but with a different gate.
	 */
	public NLConnection copyForGate(NLInstanceGate gate) {
		// The copy shares this connection's merged list and go to info collection (for an edge,
		// the cached resolved set); ports and KLay edges are not carried over.
		NLConnection connection = new NLConnection(getName(), gate, getKind());
		connection.setParameters(getParameters().copy());
		connection.setGoToInfos(getGoToInfos());
		connection.setViewLabel(getViewLabel());
		connection.connections = connections;
		return connection;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The gate is left out of the hash but is compared in equals, so equal connections still
		// hash alike as long as the superclass hash agrees.
		result = prime * result + ((kind == null) ? 0 : kind.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}

		NLConnection other = (NLConnection) obj;

		// Beyond super.equals, a match also needs the same kind and equal gates, or two null
		// gates.
		if (kind != other.kind) {
			return false;
		}

		NLGate thisGate = getGate();
		NLGate objGate = ((NLConnection) obj).getGate();

		if (thisGate == null) {
			if (objGate != null) {
				return false;
			}
		} else if (!thisGate.equals(objGate)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public Collection getOuterGates() {
		// For the selection interface, output gates count as outer and input gates as inner.
		return getOutputGates();
	}

	@Override
	public Collection getInnerGates() {
		return getInputGates();
	}

	@Override
	public Collection getOutputPorts() {
		return getOutputPorts2();
	}

	@Override
	public Collection getInputPorts() {
		return getInputPorts2();
	}

	@Override
	protected void reset() {
		super.reset();
		// All per-connection collections are dropped; the getters then report empty results.
		ports = null;
		goToInfos = null;
		edges = null;
		connections = null;
	}
}
