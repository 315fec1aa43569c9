package ro.evvono.dvt.diagrams.netlist.model;

import de.cau.cs.kieler.core.kgraph.KPort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * NetList Port. A port belongs to a gate and can be either connected (at least one connection) or not-connected.
 * 
 */
public class NLPort extends NLAbstractBase implements INLViewLabeled, INLViewSelectable {
	
	/**
	 * Port directions
	 */
	public static enum NLPortDirection {
		DIR_NONE,
		DIR_IN,
		DIR_OUT,
		DIR_INOUT,
		DIR_REF,
		
		DIR_BUFFER,
		DIR_LINKAGE;
	}
	
	
	public static final NLPortDirection DEFAULT_DIRECTION = NLPortDirection.DIR_INOUT;
	
	public static final String SELF_LOOP_PORT_NAME = "__dvt__internal__self__loop_ port";
	public static final String ME_PORT_NAME = "__dvt__internal__me__port";
			
	/**
	 * Direction (input, output, inout, etc)
	 */
	private NLPortDirection direction;
	/**
	 * The connection kind for this port 
	 */ 
	private NLConnectionKind kind;
	/**
	 * Connections attached to this port.
	 */
	private Map<NLConnection, NLConnection> connections;

	/**
	 * Go-to-source information for this port.
	 */
	private Collection<GoToInfo> goToInfos;
	/**
	 * Reference to the KIELER port
	 */
	private KPort kPort;
	
	private String widthText;
	
	private String label;
	
	private String qualifiedType;
	
	
	
	/**
	 * Buffer ports are stored as inout, so DIR_BUFFER is never kept through this constructor.
	 * setDirection does not apply this mapping.
	 */
	protected NLPort(String name, NLGate parent, NLPortDirection direction, NLConnectionKind kind) {
		super(name, parent);
		// Buffer ports are treated as inout ports
		this.direction = direction == NLPortDirection.DIR_BUFFER ? NLPortDirection.DIR_INOUT : direction;
		this.kind = kind;
	}


	public NLPortDirection getDirection() {
		return direction;
	}
	

	public void setDirection(NLPortDirection direction) {
		this.direction = direction;
	}


	public NLConnectionKind getKind() {
		return kind;
	}


	public void setKind(NLConnectionKind kind) {
		this.kind = kind;
	}


	/**
	 * Returns whether the port is connected or not.
	 * 
	 * @return TRUE for connected ports; FALSE otherwise.
	 */
	public boolean hasConnections() {
		return connections != null && !connections.isEmpty() ? true : false;
	}

	/**
	 * Returns a live view of the map values, or an immutable empty set while no connection was
	 * added.
	 */
	@NotNull
	public Collection<NLConnection> getConnections() {
		return connections == null ? Collections.<NLConnection> emptySet() : connections.values();
	}

	
	public int getConnectionCount() {
		return connections == null ? 0 : connections.size();
	}

	public void setGoToInfos(Collection<GoToInfo> goToInfos) {
		this.goToInfos = goToInfos;
	}
	

	@Override
	public Collection<GoToInfo> getGoToInfos() {
		return goToInfos;
	}


	public KPort getKPort() {
		return kPort;
	}


	public void setKPort(KPort kPort) {
		this.kPort = kPort;
	}


	/**
	 * Connections whose gate is this port's own gate, in insertion order.
	 */
	@NotNull
	public List<NLConnection> getSourceConnections() {
		if (connections == null) {
			return Collections.emptyList();
		}
		NLGate pGate = getGate();
		List<NLConnection> sourceConnections = new ArrayList<NLConnection>(2);
		
		for (NLConnection connection : getConnections()) {
			if (connection.getGate() == pGate) {
				sourceConnections.add(connection);
 			}
		}
		return sourceConnections;
	}


	/**
	 * The complement of getSourceConnections: connections owned by any other gate.
	 */
	@NotNull
	public List<NLConnection> getOtherConnections() {
		if (connections == null) {
			return Collections.emptyList();
		}
		NLGate pGate = getGate();
		List<NLConnection> othersConnections = new ArrayList<NLConnection>(2);
		
		for (NLConnection connection : getConnections()) {
			if (connection.getGate() != pGate) {
				othersConnections.add(connection);
 			}
		}
		return othersConnections;
	}
	
	
	/**
	 * Adds a connection to this port.<br/>
	 * The connections map is created on first use.
	 * 
	 * @param connection
	 *            - a non-null connection object.
	 */
	public void addConnection(NLConnection connection) {
		if (connections == null) {
			connections = new LinkedHashMap<NLConnection, NLConnection>(2);
		}
		connections.put(connection, connection);
	}

	
	/**
	 * Removes the specified connection from this port.<br/>
	 * If there is no initialized list of connections then no action will be taken.
	 * 
	 * @param connection
	 *            - a non-null connection object.
	 * @return TRUE if the connection was found and removed; FALSE otherwise.
	 */
	public boolean removeConnection(NLConnection connection) {
		if (connections == null) {
			return false;			
		}
		return connections.remove(connection) != null ? true : false;
	}

	
	/**
	 * Returns whether port is part of an edge connection (common or bundle) or not.
	 * 
	 * @return TRUE if the port is connected to an edge; FALSE otherwise.
	 */
	public boolean isEdgeKind() {
		return kind == NLConnectionKind.COMMON_EDGE || kind == NLConnectionKind.BUNDLE_EDGE ? true : false;
	}

	
	/**
	 * Returns whether port is part of a signal connection (common or bundle) or not.
	 * 
	 * @return TRUE if the port is connected to a signal; FALSE otherwise.
	 */
	public boolean isSignalKind() {
		return kind == NLConnectionKind.COMMON_SIGNAL || kind == NLConnectionKind.BUNDLE_SIGNAL ? true : false;
	}

	
	public boolean isBundleKind() {
		return kind == NLConnectionKind.BUNDLE_SIGNAL || kind == NLConnectionKind.BUNDLE_EDGE ? true : false;
	}
	
	
	/**
	 * Returns whether port is part of an implicit signal connection or not.
	 * 
	 * @return TRUE if the port is connected to an implicit signal; FALSE otherwise.
	 */
	public boolean isImplicitSignal() {
		return kind == NLConnectionKind.IMPLICIT_SIGNAL ? true : false;
	}

	public boolean isUnknownDesignPort() {
		return hasFlag(NLParametersFlag.IS_UNKNOWN_DESIGN_PORT);
	}
	
	public boolean hasVisibleGate() {
		NLGate gate = getGate();
		if (gate != null && gate.isVisible()) {
			return true;
		}
		return false;
	}
	
	
	public boolean isOnSequentialLogicGate() {
		return getGate() instanceof NLFlowSequentialLogicGate;
	}

	
	public boolean hasBidirectionalConnection() {
		if (connections == null) {
			return false;
		}
		for (NLConnection connection : connections.values()) {
			if (connection.hasFlag(NLParametersFlag.IS_BIDIRECTIONAL_EDGE)) {
				return true;
			}
		}
		return false;
	}

	
	
	/**
	 * Parameters are deep-copied, but the go-to infos collection is shared with the original.
	 * Connections and the KPort are not carried over.
	 */
	public NLPort copyForGate(NLGate gate) {
		NLPort port = new NLPort(getName(), gate, getDirection(), getKind());
		port.setParameters(getParameters().copy());
		port.setGoToInfos(getGoToInfos());
		port.setDisplayName(getDisplayName());
		port.setWidthText(getWidthText());
		port.setLabel(getLabel());
		port.setQualifiedType(getQualifiedType());
		return port;
	}


	/**
	 * Combines the base hash with direction, kind and parent gate, in line with equals.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (direction == null ? 0 : direction.hashCode());
		result = 31 * result + (kind == null ? 0 : kind.hashCode());
		NLGate parent = getGate();
		result = 31 * result + (parent == null ? 0 : parent.hashCode());
		return result;
	}


	/**
	 * The cast relies on super.equals having already rejected objects of other classes.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		NLPort other = (NLPort) obj;
		if (direction != other.direction) {
			return false;
		}
		if (kind != other.kind) {
			return false;
		}
		NLGate parent = getGate();
		NLGate otherParent = other.getGate();
		if (parent == null) {
			if (otherParent != null) {
				return false;
			}
		}
		else if (!parent.equals(otherParent)) {
			return false;
		}
		return true;
	}


	/**
	 * Throws if a non-edge port has no gate. Logic gates are printed with toString, all other
	 * gates with their display name.
	 */
	@Override
	public String toString() {
		if (isEdgeKind()) {
			return getName();
		}
		NLGate gate = getGate();
		return new StringBuilder()
			.append(gate.getGateKind() == NLGateKind.LOGIC  ? gate.toString() : gate.getDisplayName())
			.append(" . ")
			.append(getDisplayName())
			.toString();
	}
	

	/**
	 * Drops connections and go-to infos after the base state is cleared; the KPort and label
	 * fields are kept.
	 */
	@Override
	protected void clearState() {
		super.clearState();
		connections = null;
		goToInfos = null;
	}

	
	@Override
	public boolean hasGoToSource() {
		Collection<GoToInfo> goToInfos = getGoToInfos();
		if (goToInfos == null || goToInfos.isEmpty()) {
			KLayDiagramDebug.log(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ACTION, "Go to source null for", this);
			return false;
		}
		return true;
	}
	
	
	/**
	 * Sources of all attached connections, without duplicates and without this port.
	 */
	@Override
	public Collection<NLPort> getPredecessors() {
		Set<NLPort> predecessors = new LinkedHashSet<NLPort>();
		
		for (NLConnection connection : getConnections()) {
			predecessors.addAll(connection.getSources());
		}
		predecessors.remove(this);
		return predecessors;
	}

	
	/**
	 * Targets of all attached connections, without duplicates and without this port.
	 */
	@Override
	public Collection<NLPort> getSuccessors() {
		Set<NLPort> successors = new LinkedHashSet<NLPort>();
		
		for (NLConnection connection : getConnections()) {
			successors.addAll(connection.getTargets());
		}
		successors.remove(this);
		return successors;
	}

	
	/**
	 * Ports have no input or output gates; null is returned instead of an empty collection.
	 */
	@Override
	public Collection<NLGate> getInputGates() {
		return null;
	}

	
	@Override
	public Collection<NLGate> getOutputGates() {
		return null;
	}


	public String getWidthText() {
		return widthText;
	}


	public void setWidthText(String widthText) {
		this.widthText = widthText;
	}


	public String getLabel() {
		return label;
	}


	public void setLabel(String label) {
		this.label = label;
	}
	
	
	/**
	 * Matches by substring, so any name containing the marker counts.
	 */
	public boolean isMePort() {
		if (getName() != null && getName().contains(ME_PORT_NAME)) {
			return true;
		}
		return false;
	}

	
	public boolean isMirrorDummyPort() {
		if (getName() != null && getName().contains("_MIRROR_DUMMY_PORT_SUFFIX")) {
			return true;
		}
		return false;
	}


	public String getQualifiedType() {
		return qualifiedType;
	}


	public void setQualifiedType(String qualifiedType) {
		this.qualifiedType = qualifiedType;
	}	


}
