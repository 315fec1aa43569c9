/*
 * Models one connection point of a netlist gate: a direction, a connection kind, the connections
 * attached to it, and the labels and source locations shown for it in a diagram. Connections live
 * in a lazily created, insertion-ordered map keyed by the connection itself, so every query first
 * treats a null map as no connections. Queries split the attached connections by comparing each
 * connection's gate with this port's gate by identity, and gather neighbouring ports from all
 * connections. Hashing and equality add direction, connection kind and parent gate to the
 * inherited state.
 */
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
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug.DebugRegion;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * Connection point on a gate; its connections are kept in insertion order and created lazily on
 * first add.
 * <p>
 * NetList Port. A port belongs to a gate and can be either connected (at least one connection) or not-connected.
 */
public class NLPort extends NLAbstractBase implements INLViewLabeled, INLViewSelectable {


	public static enum NLPortDirection {
		DIR_NONE, DIR_IN, DIR_OUT, DIR_INOUT, DIR_REF, DIR_BUFFER, DIR_LINKAGE
	}

	// direction
	private NLPortDirection direction;

	// connection kind
	private NLConnectionKind connectionKind;

	// connections
	private Map<NLConnection, NLConnection> connections;

	// GoToInfo(ElementPath)
	private Collection<GoToInfo> goToInfos;

	// attached KPort
	private KPort kPort;
	
	// port width in text 
	private String widthText;

	// qualified name in text 
	private String qualifiedName;
  
	// port type in text 
	private String typeText;
  
	// ================

	protected NLPort(final String viewLabel, final NLGate parent, final NLPortDirection direction, final NLConnectionKind connKind) {
		super(viewLabel, parent);
		// DIR_BUFFER is stored as DIR_INOUT, so a freshly constructed port never reports
		// DIR_BUFFER; setDirection does not apply this mapping.
		this.direction = ((direction != NLPortDirection.DIR_BUFFER) ? direction : NLPortDirection.DIR_INOUT);
		this.connectionKind = connKind;
		// kind starts equal to connectionKind, but the two are separate fields. setConnectionKind
		// does not change kind and setKind does not change connectionKind, so isEdge and
		// isEdgeKind can disagree after either setter.
		this.kind = connKind;
	}

	// ================

	public NLPortDirection getDirection() {
		return direction;
	}

	public void setDirection(final NLPortDirection direction) {
		this.direction = direction;
	}

	public NLConnectionKind getConnectionKind() {
		return connectionKind;
	}

	public void setConnectionKind(final NLConnectionKind connectionKind) {
		this.connectionKind = connectionKind;
	}

	public boolean hasConnections() {
		if(connections == null) {
			return false;
		}
		return !connections.isEmpty();
	}

	@NotNull
	public Collection<NLConnection> getConnections() {
		if(connections == null) {
			// Returns an immutable empty set when nothing was ever added; otherwise a live view of
			// the map values, so later adds and removes show through.
			return Collections.emptySet();
		}
		return connections.values();
	}

	public int getConnectionCount() {
		if(connections == null) {
			return 0;
		}
		return connections.size();
	}

	public void setGoToInfos(final Collection<GoToInfo> goToInfos) {
		this.goToInfos = goToInfos;
	}

	@Override
	public Collection<GoToInfo> getGoToInfos() {
		return goToInfos;
	}

	public KPort getKPort() {
		return kPort;
	}

	public void setKPort(final KPort kPort) {
		this.kPort = kPort;
	}

	// ================

	@NotNull
	public List<NLConnection> getSameGateConnections() {
		if(connections == null) {
			return Collections.emptyList();
		}

		final NLGate parent = getGate();
		final List<NLConnection> edges = new ArrayList<NLConnection>(2);
		for (final NLConnection conn : getConnections()) {
			// This is an identity comparison: only connections whose gate is this very gate object
			// count, so an equal but distinct gate is treated as another gate.
			if(conn.getGate() == parent) {
				edges.add(conn);
			}
		}
		return edges;
	}

	@NotNull
	public List<NLConnection> getOtherGateConnections() {
		if(connections == null) {
			return Collections.emptyList();
		}

		final NLGate parent = getGate();
		final List<NLConnection> edges = new ArrayList<NLConnection>(2);
		for (final NLConnection conn : getConnections()) {
			if(conn.getGate() != parent) {
				edges.add(conn);
			}
		}
		return edges;
	}

	@Override
	public Collection<NLPort> getInputPorts() {
		final Set<NLPort> ports = new LinkedHashSet<NLPort>();
		for (final NLConnection conn : getConnections()) {
			ports.addAll(conn.getInputPorts());
		}
		// Removal uses equals, so this port is dropped even when a connection reports an equal
		// copy of it rather than the same object.
		ports.remove(this);
		return ports;
	}

	@Override
	public Collection<NLPort> getOutputPorts() {
		final Set<NLPort> ports = new LinkedHashSet<NLPort>();
		for (final NLConnection conn : getConnections()) {
			ports.addAll(conn.getOutputPorts());
		}
		ports.remove(this);
		return ports;
	}

	@Override
	public Collection<NLGate> getInnerGates() {
		// Ports have no inner or outer gates; callers get null here, not an empty collection.
		return null;
	}

	@Override
	public Collection<NLGate> getOuterGates() {
		return null;
	}

	// ===========

	public void addConnection(final NLConnection conn) {
		if(connections == null) {
			connections = new LinkedHashMap<NLConnection, NLConnection>(2);
		}
		// The connection is both key and value. Adding an equal connection again keeps a single
		// entry at its original position, now holding the newer object.
		connections.put(conn, conn);
	}

	public boolean removeConnection(final NLConnection conn) {
		if(connections == null) {
			return false;
		}
		// Returns false both when no map exists yet and when the connection was not present.
		if(connections.remove(conn) == null) {
			return false;
		}
		return true;
	}

	// ================

	public boolean isEdge() {
		// Reads connectionKind, while isEdgeKind reads the separate kind field.
		return (connectionKind == NLConnectionKind.COMMON_EDGE) || (connectionKind == NLConnectionKind.BUNDLE_EDGE);
	}

	public boolean isSignal() {
		return (connectionKind == NLConnectionKind.COMMON_SIGNAL) || (connectionKind == NLConnectionKind.BUNDLE_SIGNAL);
	}

	public boolean isBundle() {
		return (connectionKind == NLConnectionKind.BUNDLE_SIGNAL) || (connectionKind == NLConnectionKind.BUNDLE_EDGE);
	}

	public boolean isImplicitSignal() {
		return (connectionKind == NLConnectionKind.IMPLICIT_SIGNAL);
	}

	public boolean isUnknownDesignPort() {
		return hasFlag(NLParametersFlag.IS_UNKNOWN_DESIGN_PORT);
	}

	public boolean isOnVisibleGate() {
		final NLGate gate = getGate();
		// True only for a gate that reports top level; the IS_VISIBLE flag is not checked here,
		// unlike in hasVisibleGate.
		if((gate != null) && gate.isTopLevel()) return true;
		return false;
	}

	public boolean isSequentialLogicPort() {
		return getGate() instanceof NLFlowSequentialLogicGate;
	}
	
	// ===================

	public boolean hasBidirectionalConnection() {
		if(connections == null) {
			return false;
		}

		for (final NLConnection conn : connections.values()) {
			if(conn.hasFlag(NLParametersFlag.IS_BIDIRECTIONAL_EDGE)) return true;
		}
		return false;
	}

	// ================

	public NLPort copyForGate(final NLGate parent) {
		final NLPort copy = new NLPort(getName(), parent, getDirection(), getConnectionKind());
		// Parameters are copied, while the GoToInfo collection is shared by reference. The copy is
		// built with getName as its label and then given this port's view label. It starts with no
		// connections and no KPort, and its kind comes from the connection kind through the
		// constructor.
		copy.setParameters(getParameters().copy());
		copy.setGoToInfos(getGoToInfos());
		copy.setViewLabel(getViewLabel());
		copy.setWidthText(getWidthText());
		copy.setQualifiedName(getQualifiedName());
		copy.setTypeText(getTypeText());
		return copy;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = (prime * result) + ((direction == null) ? 0 : direction.hashCode());
		result = (prime * result) + ((connectionKind == null) ? 0 : connectionKind.hashCode());
		final NLGate parent = getGate();
		// The parent's hash is part of the port hash, and direction and connection kind are
		// mutable, so these must not change while the port sits in a hash-based collection.
		result = (prime * result) + ((parent == null) ? 0 : parent.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if(!super.equals(obj)) return false;

		final NLPort other = (NLPort) obj;
		if(direction != other.direction) return false;
		if(connectionKind != other.connectionKind) return false;

		// see hashCode()
		final NLGate parent = getGate();
		final NLGate otherParent = other.getGate();
		// A port without a gate equals another only if that one also has none; otherwise parent
		// gates are compared with equals, not identity.
		if(parent == null) {
			return (otherParent == null);
		} else if(!parent.equals(otherParent)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// edge ports show only their name
		if(isEdge()) return getName();

		final NLGate gate = getGate();
		// Needs a parent gate for non-edge ports. Logic gates print through their own toString and
		// others through their view label, e.g. gate label u1 and port label clk give u1 . clk.
		final String parent = (gate.getKind2() == NLGateKind.LOGIC) ? gate.toString() : gate.getViewLabel();
		return parent + " . " + getViewLabel();
	}
	
	// ================
	
	@Override
	protected void reset() {
		super.reset();
		// Only connections and GoToInfos are cleared; direction, both kinds, the KPort and the
		// text fields keep their values.
		connections = null;
		goToInfos = null;
	}

	// ================

	@Override
	public boolean isSelectable() {
		final Collection<GoToInfo> goToInfos = getGoToInfos();

		if((goToInfos == null) || goToInfos.isEmpty()) {
			// A missing or empty GoToInfo collection makes the port unselectable and is logged as
			// an error.
			KLayDiagramDebug.logError(DebugRegion.NL_DIAGRAM_ACTION, "Go to source null for", this);
			return false;
		}
		return true;
	}

	// ================

	public String getWidthText() {
		return this.widthText;
	}

	public void setWidthText(final String widthText) {
		this.widthText = widthText;
	}
	
	// ================

	public String getQualifiedName() {
		return this.qualifiedName;
	}

	public void setQualifiedName(final String qualifiedName) {
		this.qualifiedName = qualifiedName;
	}
	
	// ===================
	
	public boolean isMePort() {
		// Matches by substring, so any name containing the marker counts, not only ME_PORT_NAME
		// itself.
		if (getName() != null && getName().contains(ME_PORT_MARKER)) {
			return true;
		}
		return false;
	}
	
	public boolean isMirrorDummyPort() {
		// Also a substring test, against a literal suffix string.
		if (getName() != null && getName().contains("_MIRROR_DUMMY_PORT_SUFFIX")) {
			return true;
		}
		return false;
	}
	
	// ================
	public static final NLPortDirection DEFAULT_DIRECTION = NLPortDirection.DIR_INOUT;
	
	// ================
	public String getTypeText() {
		return this.typeText;
	}

	public void setTypeText(final String portType) {
		this.typeText = portType;
	}
	
	// ================
	
	public static final String ME_PORT_MARKER = "__dvt__internal__me__port";
	public static final String SELF_LOOP_PORT_MARKER = "__dvt__internal__self__loop_ port";
	
	public static final String SELF_LOOP_PORT_NAME = "__dvt__internal__self__loop_ port";
	public static final String ME_PORT_NAME = "__dvt__internal__me__port";
	/**
	 * The connection kind for this port 
	 */ 
	private NLConnectionKind kind;
	
	private String label;
	
	private String qualifiedType;


	public NLConnectionKind getKind() {
		return kind;
	}


	public void setKind(NLConnectionKind kind) {
		this.kind = kind;
	}


	@NotNull
	public List<NLConnection> getSourceConnections() {
		if (connections == null) {
			return Collections.emptyList();
		}
		NLGate pGate = getGate();
		List<NLConnection> sourceConnections = new ArrayList<NLConnection>(2);
		
		for (NLConnection connection : getConnections()) {
			// Same selection as getSameGateConnections: connections are matched by identity with
			// this port's gate.
			if (connection.getGate() == pGate) {
				sourceConnections.add(connection);
 			}
		}
		return sourceConnections;
	}


	@NotNull
	public List<NLConnection> getOtherConnections() {
		if (connections == null) {
			return Collections.emptyList();
		}
		NLGate pGate = getGate();
		List<NLConnection> othersConnections = new ArrayList<NLConnection>(2);
		
		for (NLConnection connection : getConnections()) {
			// Same selection as getOtherGateConnections.
			if (connection.getGate() != pGate) {
				othersConnections.add(connection);
 			}
		}
		return othersConnections;
	}

	
	/**
	 * Returns whether port is part of an edge connection (common or bundle) or not.
	 * 
	 * @return TRUE if the port is connected to an edge; FALSE otherwise.
	 */
	public boolean isEdgeKind() {
		// Reads kind, which can differ from connectionKind after either setter.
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
	
	public boolean hasVisibleGate() {
		NLGate gate = getGate();
		// Checks the gate's IS_VISIBLE parameter flag, unlike isOnVisibleGate, which checks top
		// level.
		if (gate != null && gate.hasFlag(NLParameters.NLParametersFlag.IS_VISIBLE)) {
			return true;
		}
		return false;
	}
	
	
	public boolean isOnSequentialLogicGate() {
		return getGate() instanceof NLFlowSequentialLogicGate;
	}

	public String getLabel() {
		return label;
	}


	public void setLabel(String label) {
		this.label = label;
	}


	public String getQualifiedType() {
		return qualifiedType;
	}


	public void setQualifiedType(String qualifiedType) {
		this.qualifiedType = qualifiedType;
	}	


}
