/*
 * Models one gate of a netlist or flow diagram. Each gate holds a name-keyed, insertion-ordered
 * map of ports, an optional kind and an opaque user data object, and its parent instance gate is
 * reached through the base class. connectFlowEdges finds or creates one named connection on the
 * owner or parent gate and attaches a port on this gate and on each target gate to it; when a
 * connection with that name already exists, it only records the new property. Navigation methods
 * go from this gate's ports through their connections to the ports and gates on the far side.
 * Equality adds kind, user data and parent to the base check, while ordering uses only the name.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug.DebugRegion;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;

public abstract class NLGate extends NLAbstractBase
		implements Comparable, INLViewLabeled, INLViewSelectable {

	/**
	 * Part of equals and hashCode, so changing it while the gate sits in a hash-based collection
	 * breaks lookup there.
	 */
	protected Object userData;
	/**
	 * Null until addPort creates it, and set back to null by reset; keys are port names, and
	 * LinkedHashMap keeps ports in the order they were added.
	 */
	protected Map<String, NLPort> ports;
	/**
	 * Null means no kind; equals compares it by identity.
	 */
	protected NLGateKind kind;

	protected NLGate(String name, NLGate gate) {
		super(name, gate);
		// The gate passed here is the parent, so a new gate inherits only the parent's two port
		// display flags.
		copyFlagsFrom(gate);
	}

	/**
	 * Gives this gate fresh visible parameters that carry only the parent's port-width and
	 * fully-qualified-name flags; it returns without changes when the gate or its parameters are
	 * null.
	 */
	void copyFlagsFrom(final NLGate gate) {
		if (gate == null) {
			return;
		}
		final NLParameters parameters = gate.getParameters();
		if (parameters == null) {
			return;
		}
		this.setParameters(NLParameters.ofVisible());
		// These calls run after the setParameters override, which has already carried this gate's
		// old values of the same two flags onto the new object, so here the parent's values
		// overwrite them.
		this.getParameters().setFlag(
				NLParameters.NLParametersFlag.DIAGRAM_SHOW_PORT_WIDTH,
				parameters.isShowPortWidth());
		this.getParameters()
				.setFlag(NLParameters.NLParametersFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_NAME,
						parameters.isShowFullyQualifiedName());
	}

	protected abstract NLGate copyFor(Object userData2);

	protected boolean hasKind() {
		if (kind != null) {
			return true;
		} else {
			return false;
		}
	}

	public abstract NLGate copyWithParent(NLInstanceGate gate);

	protected void setUserData(Object userData) {
		this.userData = userData;
	}

	public Object getUserData() {
		return userData;
	}

	/**
	 * Returns null for a null class, for null data (isInstance is false for null) and for data of
	 * another type, so callers never get a ClassCastException.
	 */
	public <T> T getUserDataAs(Class<T> clazz) {
		if (clazz == null) {
			return null;
		}
		Object data = getUserData();
		if (!clazz.isInstance(data)) {
			return null;
		}
		return clazz.cast(data);
	}

	public boolean isTopLevel() {
		if (getParentGate() == null) {
			return true;
		}
		return false;
	}

	/**
	 * A gate with no ports counts as satisfied; one port still at DIR_NONE makes the whole gate
	 * unsatisfied.
	 */
	public boolean allPortsSatisfied() {
		if (!hasPorts()) {
			return true;
		}
		for (final NLPort port : getPorts()) {
			if (port.getDirection() == NLPort.NLPortDirection.DIR_NONE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * String.compareTo is case-sensitive and lexicographic; compareTo delegates here, so this is
	 * the order used by the sort in connectFlowEdges.
	 */
	public int compareName(NLGate gate) {
		return getName().compareTo(gate.getName());
	}

	public NLInstanceGate getParentGate() {
		// The base class stores the parent as a general gate, and this cast fails with
		// ClassCastException if that parent is not an NLInstanceGate.
		return (NLInstanceGate) super.getGate();
	}

	/**
	 * Returns the enclosing non-block gate when it is an instance gate, null
	 * otherwise.
	 */
	public NLInstanceGate getOwnerGate() {
		final NLGate gate = super.getNonBlockGate();
		if (gate instanceof NLInstanceGate) {
			return (NLInstanceGate) gate;
		}
		return null;
	}

	public boolean hasPorts() {
		if (ports == null || ports.isEmpty()) {
			return false;
		}
		return true;
	}

	public boolean hasPortWithDirection(NLPortDirection direction) {
		if (ports == null || ports.isEmpty()) {
			return false;
		}
		// Null entries in the map are skipped rather than matched.
		final Optional<NLPort> any = ports.values().stream()
				.filter(p -> p != null && p.getDirection() == direction)
				.findAny();
		if (any.isPresent()) {
			return true;
		}
		return false;
	}

	public NLPort getPortByName(String name) {
		if (name == null) {
			return null;
		}
		return ports != null ? ports.get(name) : null;
	}

	public NLPort getPortByElement(IRfNamedElement element) {
		// The element is turned into its display string first, so only a port whose name equals
		// that display form is found.
		final String name = NLUtils.toDisplayString(element);
		return getPortByName(name);
	}

	public @NotNull Collection<NLPort> getPorts() {
		if (ports == null) {
			// An empty set when no port was ever added lets callers iterate without a null check;
			// otherwise the map's live values view is returned.
			return Collections.emptySet();
		}
		return ports.values();
	}

	public NLPort addPort(NLPort port) {
		if (port == null) {
			return null;
		}
		if (ports == null) {
			ports = new LinkedHashMap<>();
		}
		// A port with a name already in the map replaces the old one, and the argument, not the
		// replaced port, is returned.
		ports.put(port.getName(), port);
		return port;
	}

	/**
	 * Adds a 'me' port named after this gate and wires it to the parent's connection named after
	 * the gate. The port is added before the parent check, so a top-level gate keeps the port but
	 * gets no connection.
	 */
	protected void connectSameNamedSignal(final NLConnectionKind kind) {
		String name = getName();
		String signalName = name;

		NLPort port = addPort(NLFactory.createPort(NLUtils.addMePortSuffix(name),
				"", this, NLPort.DEFAULT_DIRECTION, kind, false, getGoToInfos(),
				new NLParameters.NLParametersFlag[] { NLParametersFlag.OUTER_VISIBLE}));
		if (port == null) {
			return;
		}
		final NLInstanceGate parentGate = getParentGate();
		if (parentGate == null) {
			return;
		}
		// Example: "data[3]" gives indexOf 4 and signal "data"; a name that starts with '[' gives
		// 0 and is kept whole.
		int indexOf = name.indexOf("[");// drop the index part of the name
		if (indexOf > 0) {
			signalName = name.substring(0, indexOf);
		}
		NLConnection connection = parentGate.findConnection(signalName);
		if (connection == null) {
			connection = parentGate.addConnection(NLFactory.createConnection(
					signalName, NLUtils.getPlainLabel(signalName), parentGate, kind, getGoToInfos()));
		} else {
			// An existing connection takes this call's kind and overwrites its previous kind.
			connection.setKind(kind);
		}
		NLFactory.connectPortToConnection(port, connection);
		KLayDiagramDebug.logInfo(DebugRegion.NL_MODEL_CONSTRUCTION,
				"Added same named signal and port", signalName);
	}

	// ***********************
	// Flow diagrams
	// ***********************
	/**
	 * Returns the port with the same name as this gate ('me' port).
	 */
	public NLPort getSameNamedPort() {
		if (ports == null || ports.isEmpty()) {
			return null;
		}
		// Uses the same suffixed key that connectSameNamedSignal adds, so it finds that port only
		// after that method has run.
		return ports.get(NLUtils.addMePortSuffix(getName()));
	}

	// ***********************
	// Generic binding
	// ***********************

	/**
	 * Binds the port with the given element.
	 * 
	 * @return the result of
	 *         {@link NLFactory#connectElement(NLPort, NLInstanceGate, IRfNamedElement)}
	 */
	public boolean bindPort(final NLPort port, final NLInstanceGate gate,
			final IRfNamedElement element) {
		return NLFactory.connectElement(port, gate, element);
	}

	// ***********************
	// Generic connection
	// ***********************

	public void connectFlowEdges(final Collection<NLGate> targetGates,
			final Set<NLConfiguration> configuration, final NLConnection newProperty,
			boolean bidirectional, final NLInstanceGate ownerGate) {
		// Wires this gate to every target gate through one COMMON_EDGE connection held by
		// ownerGate when given, otherwise by the parent gate; it returns without changes when
		// there are no targets or neither gate exists.
		if (targetGates == null || targetGates.isEmpty()) {
			return;
		}
		// Sorting by name fixes the order of the list passed to describeGateCollections and the
		// order in which targets are wired, whatever the caller's collection order.
		final List<NLGate> targetGatesList = new ArrayList<>(targetGates);
		Collections.sort(targetGatesList);

		NLInstanceGate topGate = getParentGate();
		if (topGate == null && ownerGate == null) {
			return;
		}
		if (ownerGate != null) {
			topGate = ownerGate;
		}
		if (topGate == null) {
			return;
		}
		final NLGate startGate = this;
		startGate.setFlag(NLParameters.NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION);
		final List<NLGate> targets = Arrays.asList(startGate);
		// Example: with ownerGate equal to this gate the edge is horizontal and the name uses
		// DIR_IN; with a different ownerGate it is vertical with DIR_OUT; with no ownerGate both
		// are false and DIR_NONE is used.
		final boolean isHorizontal = ownerGate != null && startGate.equals(ownerGate);
		final boolean isVertical = ownerGate != null && !startGate.equals(ownerGate);
		final NLPortDirection direction = isHorizontal ? NLPort.NLPortDirection.DIR_IN
				: isVertical ? NLPort.NLPortDirection.DIR_OUT : NLPort.NLPortDirection.DIR_NONE;
		final String signalName = NLUtils.describeGateCollections(targets, targetGatesList,
				direction);
		final NLConnectionKind kind = NLConnectionKind.COMMON_EDGE;

		// When the connection already exists, only newProperty is added and the method returns, so
		// no port is created and the bidirectional flag is not set on this path.
		NLConnection signal = topGate.findConnection(signalName);
		NLPort port;
		if (signal == null) {
			// With collapsing on, a connection already named for the reverse direction (targets
			// first, this gate second) absorbs the new property and is flagged bidirectional
			// instead of a second edge being created.
			if (configuration.contains(NLConfiguration.FLOW_COLLAPSE_BIDIRECTIONAL_EDGES)) {
				final String reverseSignalName = NLUtils.describeGateCollections(targetGatesList,
						targets,
						isHorizontal ? NLPort.NLPortDirection.DIR_IN
								: isVertical ? NLPort.NLPortDirection.DIR_OUT
										: NLPort.NLPortDirection.DIR_NONE);
				final NLConnection reverseSignal = topGate.findConnection(reverseSignalName);
				if (reverseSignal != null) {
					reverseSignal.addConnection(newProperty);
					reverseSignal.setFlag(NLParameters.NLParametersFlag.IS_BIDIRECTIONAL_EDGE);
					KLayDiagramDebug.logInfo(DebugRegion.FLOW_DIAGRAM_CONSTRUCTION,
							"Flow edge is bidirectional", reverseSignal);
					return;
				}
			}

			signal = topGate.addConnection(NLFactory.createConnection(signalName, signalName,
					topGate, kind, null));
			signal.addConnection(newProperty);

			// An existing port with the signal name is reused. A new one is DIR_IN only for a
			// horizontal edge, so the no-owner case also gets DIR_OUT.
			port = startGate.getPortByName(signalName);
			if (port == null) {
				port = startGate.addPort(NLFactory.createPort(signalName, "", this,
						isHorizontal ? NLPort.NLPortDirection.DIR_IN : NLPort.NLPortDirection.DIR_OUT,
						kind, false, null, new NLParameters.NLParametersFlag[] {
								isHorizontal ? NLParametersFlag.INNER_VISIBLE
										: NLParametersFlag.OUTER_VISIBLE }));
			}
			NLFactory.connectPortToConnection(port, signal);
		} else {
			signal.addConnection(newProperty);
			return;
		}
		for (final Iterator<NLGate> iterator = targetGatesList.iterator(); iterator.hasNext();) {
			final NLGate opaqueElement = iterator.next();
			opaqueElement.setFlag(NLParameters.NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION);
			NLPort targetPort = opaqueElement.getPortByName(signalName);
			if (targetPort == null) {
				targetPort = opaqueElement.addPort(NLFactory.createPort(signalName, "", opaqueElement,
						isVertical ? NLPort.NLPortDirection.DIR_OUT : NLPort.NLPortDirection.DIR_IN,
						kind, false, null, new NLParameters.NLParametersFlag[] {
								isVertical ? NLParametersFlag.INNER_VISIBLE
										: NLParametersFlag.OUTER_VISIBLE }));
			}
			// the target is the start gate itself: use a separate self-loop port
			if (targetPort == port) {
				final String selfLoopName = NLUtils.addSelfLoopSuffix(signalName);
				targetPort = opaqueElement.getPortByName(selfLoopName);
				if (targetPort == null) {
					targetPort = opaqueElement.addPort(NLFactory.createPort(selfLoopName, "", opaqueElement,
							NLPort.NLPortDirection.DIR_OUT, kind, false, null,
							new NLParameters.NLParametersFlag[] { isVertical
									? NLParametersFlag.INNER_VISIBLE : NLParametersFlag.OUTER_VISIBLE }));
				}
			}
			NLFactory.connectPortToConnection(targetPort, signal);

			KLayDiagramDebug.logInfo(DebugRegion.FLOW_DIAGRAM_CONSTRUCTION,
					"Transformed signal to edge", signalName);
		}

		// Only reached when this call created the connection, because both reuse paths return
		// earlier.
		if (bidirectional) {
			signal.setFlag(NLParameters.NLParametersFlag.IS_BIDIRECTIONAL_EDGE);
		}
	}

	public boolean isVirtual() {
		return false;
	}

	// ***********************
	// Navigation
	// ***********************

	public @NotNull List<NLPort> collectSourcePorts() {
		// For each input port, gathers the input ports of all its connections and then drops this
		// port once; List.remove takes out only one occurrence, and a port reached through several
		// connections appears several times.
		final List<NLPort> sourcePorts = new ArrayList<>();
		for (final NLPort port : getPorts()) {
			if (NLUtils.isInputPort(port)) {
				final Collection<NLConnection> connections = port.getConnections();
				for (final NLConnection signal : connections) {
					sourcePorts.addAll(signal.getInputPorts2());
				}
				sourcePorts.remove(port);
			}
		}
		return sourcePorts;
	}

	public @NotNull List<NLPort> collectTargetPorts() {
		final List<NLPort> targetPorts = new ArrayList<>();
		for (final NLPort port : getPorts()) {
			if (NLUtils.isOutputPort(port)) {
				final Collection<NLConnection> connections = port.getConnections();
				for (final NLConnection signal : connections) {
					targetPorts.addAll(signal.getOutputPorts2());
				}
				targetPorts.remove(port);
			}
		}
		return targetPorts;
	}

	/**
	 * Collects gates from source ports. Doesn't go over other gates.
	 */
	public @NotNull List<NLGate> collectSourceGates() {
		// Maps each source port to its gate and removes one occurrence of this gate, so a gate
		// reached through several ports is listed once per port.
		final List<NLGate> results = new ArrayList<>();
		final List<NLPort> sourcePorts = collectSourcePorts();
		for (final NLPort port : sourcePorts) {
			results.add(port.getGate());
		}
		results.remove(this);
		return results;
	}

	/**
	 * Collects gates from target ports. Doesn't go over other gates.
	 */
	public @NotNull List<NLGate> collectTargetGates() {
		final List<NLGate> results = new ArrayList<>();
		final List<NLPort> targetPorts = collectTargetPorts();
		for (final NLPort port : targetPorts) {
			results.add(port.getGate());
		}
		results.remove(this);
		return results;
	}

	/**
	 * Walks up the parent chain comparing by identity; it returns true for the direct parent and
	 * false for a null argument or on reaching a gate without a parent.
	 */
	public boolean isDescendantOf(NLGate topGate) {
		if (topGate == null) {
			return false;
		}
		NLInstanceGate parentGate = getParentGate();
		do {
			if (parentGate == topGate) {
				return true;
			}
			if (parentGate != null) {
				parentGate = parentGate.getParentGate();
				if (parentGate == null) {
					return false;
				}
			} else {
				return false;
			}
		} while (true);
	}

	/**
	 * Goes up through block gates until it finds a gate with kind INSTANCE.
	 */
	public NLGate getInstanceAncestor() {
		// Example: a LOGIC gate under a BLOCK under an INSTANCE returns that INSTANCE; a parent of
		// any other kind ends the walk with null.
		if (kind == NLGateKind.INSTANCE) {
			return this;
		}
		NLInstanceGate parentGate = getParentGate();
		do {
			if (parentGate == null) {
				return null;
			}
			switch (parentGate.kind) {
			case INSTANCE:
				return parentGate;
			case BLOCK:
				parentGate = parentGate.getParentGate();
				break;
			default:
				return null;
			}
		} while (true);
	}

	// ***********************
	// Getters and setters
	// ***********************

	public void setKind(NLGateKind kind) {
		this.kind = kind;
	}

	public NLGateKind getKind2() {
		return kind;
	}

	@Override
	public void setParameters(NLParameters params) {
		// Null means there were no earlier parameters; otherwise the two port display flags are
		// saved so that the new params keep them after super.setParameters replaces the object.
		Boolean diagramShowPortWidth = null;
		Boolean diagramShowPortFullyQualifiedName = null;
		if (getParameters() != null) {
			diagramShowPortWidth = getParameters().isShowPortWidth();
			diagramShowPortFullyQualifiedName = getParameters().isShowFullyQualifiedName();
		}
		super.setParameters(params);
		if (diagramShowPortWidth != null && diagramShowPortFullyQualifiedName != null) {
			params.setFlag(NLParametersFlag.DIAGRAM_SHOW_PORT_WIDTH,
					diagramShowPortWidth.booleanValue());
			params.setFlag(NLParametersFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_NAME,
					diagramShowPortFullyQualifiedName.booleanValue());
		}
	}

	// ***********************
	// Selectable
	// ***********************

	@Override
	public boolean isSelectable() {
		// A gate without go-to info cannot lead to source, so it is reported as not selectable and
		// an error is logged.
		final Collection<GoToInfo> goToInfos = getGoToInfos();
		if (goToInfos == null || goToInfos.isEmpty()) {
			KLayDiagramDebug.logError(DebugRegion.NL_DIAGRAM_ACTION, "Go to source null for", this);
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// The parent is left out of the hash; equal gates still hash alike because every field
		// hashed here is also compared in equals.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (kind == null ? 0 : kind.hashCode());
		result = prime * result + (userData == null ? 0 : userData.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		NLGate other = (NLGate) obj;
		if (this.kind != other.kind) {
			return false;
		}
		if (this.userData == null) {
			if (other.userData != null) {
				return false;
			}
		} else if (!this.userData.equals(other.userData)) {
			return false;
		}
		// Comparing parents with equals recurses up the chain, so two gates are equal only if all
		// their ancestors also match by kind, user data and parent.
		final NLInstanceGate thisParent = getParentGate();
		final NLInstanceGate otherParent = other.getParentGate();
		if (thisParent == null) {
			if (otherParent != null) {
				return false;
			}
		} else if (!thisParent.equals(otherParent)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	protected void reset() {
		// Each port is reset before the map is dropped; userData and viewLabel are cleared as
		// well.
		super.reset();
		userData = null;
		if (ports != null) {
			for (final NLPort port : getPorts()) {
				port.reset();
			}
			ports = null;
		}
		viewLabel = null;
	}

	@Override
	public int compareTo(Object t) {
		return compareName((NLGate) t);
	}

	@Override
	public Collection getOuterGates() {
		// Outer gates are those reached through output ports, and inner gates are those feeding
		// the input ports.
		return collectTargetGates();
	}

	@Override
	public Collection getInnerGates() {
		return collectSourceGates();
	}

	@Override
	public NLGate getNonBlockGate() {
		// getOwnerGate calls super.getNonBlockGate, not this override, so there is no recursion,
		// and the result is limited to instance gates.
		return getOwnerGate();
	}

	@Override
	public Collection getOutputPorts() {
		return collectTargetPorts();
	}

	@Override
	public NLGate getGate() {
		return getParentGate();
	}

	@Override
	public Collection getInputPorts() {
		return collectSourcePorts();
	}

}
