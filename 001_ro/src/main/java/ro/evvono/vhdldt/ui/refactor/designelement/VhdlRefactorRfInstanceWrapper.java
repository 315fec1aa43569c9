package ro.evvono.vhdldt.ui.refactor.designelement;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.PortConnectionOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.ui.editor.contentassist.VhdlPositionalTooltipUtils;

/**
 * Helper class used to store information about an instance and to classify an instance as: ordered / unordered and named /
 * unnamed.
 * 
 */
public class VhdlRefactorRfInstanceWrapper {

	/** The component instance */
	private RfInstance instance;
	/** The port connection map */
	private Map<IRfPortElement, Set<TCConnSignal>> portConnectionMap;
	/** The port connections */
	private List<IHidOperator> portConnections;

	/** If the instance is ordered or not. */
	private boolean ordered;

	/** The instance parameter connections */
	private List<IHidOperator> parameterConnections;

	/** If the parameters are named or not */
	private boolean named;

	/** If the parameters are grouped or not */
	private boolean grouped;

	/**
	 * Instantiates a new VHDL positional instance wrapper.
	 * 
	 * @param instance
	 *          the component instance
	 */
	public VhdlRefactorRfInstanceWrapper(RfInstance instance) {
		// The instance must be stored first, because hasOrderedConnection reads it.
		this.instance = instance;
		// map port connections
		DesignUtils.DesignRequest request = DesignUtils.DesignRequest.of(instance, true);
		// An IdentityHashMap is passed in, so ports are keyed by reference identity, not by
		// equals.
		portConnectionMap = DesignUtils.mapInstancePortConnections(request, new IdentityHashMap<>(),
				DesignUtils.PORT_CONNECTION_HID_FLATTENING);
		portConnections = PortConnectionOperatorVisitor.getPortConnections(instance, false);

		// This classification is positional: a single ordered connection, connected or open, marks
		// the whole instance as ordered.
		ordered = hasOrderedConnection();

		// classify as grouped / named
		ParametersInfo parametersInfo = VhdlPositionalTooltipUtils.getParametersInfo(instance, grouped);
		// Grouped, named and the parameter list all come from the same classification result.
		grouped = parametersInfo.getReadOnly();
		named = parametersInfo.getCheckOnly();
		parameterConnections = parametersInfo.getOperators();
	}

	/**
	 * A null or empty connection list gives false, so an instance with no connections reports
	 * isUnordered() as true.
	 */
	private boolean hasOrderedConnection() {

		List<IHidOperator> portConnections = PortConnectionOperatorVisitor.getPortConnections(instance, false);
		if (portConnections == null || portConnections.isEmpty()) {
			return false;
		}
		
		for (IHidOperator connection : portConnections) {
			if (PortConnectionUtils.isOrderedConnected(connection) || PortConnectionUtils.isOrderedUnconnected(connection)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks for connections.
	 * 
	 * @return <code>true</code>, if there are existing connections
	 */
	public boolean hasConnections() {
		// Either a non-empty mapped-port map or a non-empty raw connection list counts as having
		// connections.
		if (portConnectionMap != null && !portConnectionMap.isEmpty() || portConnections != null && !portConnections.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if is unordered instance.
	 * 
	 * @return <code>true</code>, if there are no ordered port connections
	 */
	public boolean isUnordered() {
		return !ordered;
	}

	/**
	 * Checks if is unnamed instance.
	 * 
	 * @return <code>true</code>, if there are no named parameters
	 */
	public boolean isUnnamed() {
		return !named;
	}

	/**
	 * Gets the last port of the instance that is previously mapped.
	 * 
	 * @return the last port
	 */
	public IRfPortElement getLastPort() {
		// Returns the last key in the map's iteration order, or null when there are no mapped
		// ports.
		if (portConnectionMap != null && !portConnectionMap.isEmpty()) {
			// get the last port
			IRfPortElement lastPort = null;
			Set<IRfPortElement> keySet = portConnectionMap.keySet();
			Iterator<IRfPortElement> it = keySet.iterator();
			while (it.hasNext()) {
				lastPort = it.next();
			}
			return lastPort;
		}
		return null;
	}

	/**
	 * Gets the index of the last port connection
	 * 
	 * @return the index of the last port connection
	 */
	public int getLastConnectionIndex() {
		// Returns -1 when there are no port connections. Otherwise it returns the offset of the
		// last connection operator, for example the operator at index 2 when there are 3
		// connections.
		if (portConnections != null && !portConnections.isEmpty()) {

			int size = portConnections.size();
			// get the operator index
			int offset = Utils.getOperatorOffset(portConnections, size - 1);
			return offset;
		}

		return -1;
	}

	/**
	 * Gets the index of the last instance parameter.
	 * 
	 * @return the index of the last parameter
	 */
	public int getLastParameterIndex() {
		// Returns -1 when there are no parameters. Otherwise it returns the offset of the last
		// parameter operator.
		if (parameterConnections != null && !parameterConnections.isEmpty()) {
			int parameters = parameterConnections.size();
			// get the operator index
			int offset = Utils.getOperatorOffset(parameterConnections, parameters - 1);
			return offset;
		}
		return -1;
	}

	/**
	 * Gets the signals for the given port.
	 * 
	 * @param port
	 *          the port
	 * @return the signals
	 */
	public Set<TCConnSignal> getSignals(IRfPortElement port) {

		// A port missing from a non-empty map yields null. The empty set is returned only when the
		// map itself is null or empty.
		if (portConnectionMap != null && !portConnectionMap.isEmpty()) {
			return portConnectionMap.get(port);
		}

		return Collections.emptySet();
	}

	/**
	 * @return the portConnectionMap
	 */
	public Map<IRfPortElement, Set<TCConnSignal>> getPortConnections() {
		return portConnectionMap;
	}

	public RfInstance getInstance() {
		return instance;
	}

	/**
	 * Checks if parameters are named.
	 * 
	 * @return the named
	 */
	public boolean isNamed() {
		return named;
	}

	/**
	 * Sets whether parameters are named.
	 * 
	 * @param named
	 *          the new named value
	 */
	public void setNamed(boolean named) {
		this.named = named;
	}

	/**
	 * Checks if parameters are grouped.
	 * 
	 * @return if parameters are grouped
	 */
	public boolean isGrouped() {
		return grouped;
	}

	/**
	 * Sets whether parameters are grouped.
	 * 
	 * @param grouped
	 *          the new grouped value
	 */
	public void setGrouped(boolean grouped) {
		this.grouped = grouped;
	}
}
