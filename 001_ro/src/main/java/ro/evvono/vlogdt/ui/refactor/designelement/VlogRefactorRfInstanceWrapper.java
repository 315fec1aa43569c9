/*
 * Collects, for one design instance, its port-to-signal connection map, its port connection
 * operators, and the secondary operators and flags taken from the positional tooltip parameters
 * info, all computed once in the constructor. The queries then answer from these cached values:
 * name lookups scan the operators or the map's key set in order, and operator positions become
 * offsets through Utils.getOperatorOffset. The setters replace the instance, map or flag without
 * recomputing the operators or the ordered-connection state.
 */
package ro.evvono.vlogdt.ui.refactor.designelement;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.PortConnectionOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogPositionalTooltipUtils;

/**
 * Wraps several RfInstance fields.
 */
public class VlogRefactorRfInstanceWrapper {
	private IRfInstanceElement instance;
	private Map<IRfPortElement, Set<TCConnSignal>> portConnections;
	private boolean hasOrderedConnections;
	private List<IHidOperator> operators;
	private List<IHidOperator> secondaryOperators;
	private boolean complete;
	private boolean flag;

	public VlogRefactorRfInstanceWrapper(IRfInstanceElement iport) {
		setInstance(iport);
		portConnections = DesignUtils.mapAllInstancePortConnections(
				DesignUtils.DesignRequest.of(iport, true), new IdentityHashMap<>(),
				DesignUtils.PORT_CONNECTION_HID_FLATTENING);
		// hasOrderedPorts reads the instance field set above and fills operators as a side effect,
		// so it must run after setInstance and before any operator query.
		hasOrderedConnections = hasOrderedPorts();
		// flag and secondaryOperators are passed as they stand before the assignments below, which
		// is false and null.
		ParametersInfo parametersInfo = VlogPositionalTooltipUtils.buildParametersInfo(iport, flag, secondaryOperators);
		// The flag takes the parameters info's enabled state (named connections ordered).
		setFlag(parametersInfo.isEnabled());
		complete = parametersInfo.isForced();
		secondaryOperators = parametersInfo.getOperators();
	}

	/**
	 * Returns true as soon as any operator is an ordered connection, connected or unconnected, and
	 * false when there are no operators at all.
	 */
	private boolean hasOrderedPorts() {
		operators = PortConnectionOperatorVisitor.getPortConnections(instance, false);
		if (operators == null || operators.isEmpty())
			return false;
		for (IHidOperator op : operators) {
			if (PortConnectionUtils.isOrderedConnected(op) || PortConnectionUtils.isOrderedUnconnected(op)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasConnections() {
		if (operators != null && !operators.isEmpty())
			return true;
		if (portConnections == null || portConnections.isEmpty())
			return false;
		// Operators are checked first; a port in the map counts as connected when its set is
		// non-null, even if that set is empty.
		for (Set<TCConnSignal> portCon : portConnections.values()) {
			if (portCon != null)
				return true;
		}
		return false;
	}

	public boolean lacksOrderedConnections() {
		return !hasOrderedConnections;
	}

	public boolean isIncomplete() {
		return !complete;
	}

	/**
	 * Scans the key set in iteration order and returns the first port whose name equals portName,
	 * so port names must be non-null.
	 */
	public IRfPortElement findPort(String portName) {
		if (portConnections == null || portConnections.isEmpty())
			return null;
		for (IRfPortElement port : portConnections.keySet()) {
			if (port.getName().equals(portName))
				return port;
		}
		return null;
	}

	public IRfInstanceElement getInstance() {
		return instance;
	}

	public int indexOfOperator(String portName) {
		if (operators == null || operators.isEmpty())
			return -1;
		// Example: with operators for ports a, b and c, portName b stops the loop at index 1,
		// whose offset is returned; when no name matches, index ends at operators.size() and that
		// value is passed on.
		int index = 0;
		for (IHidOperator op : operators) {
			if (PortConnectionUtils.getPortName(op).equals(portName))
				break;
			index++;
		}
		return Utils.getOperatorOffset(operators, index);
	}

	/*
	 * Named port
	 */
	public int indexOfNamedPort(String portName) {
		if (operators == null || operators.isEmpty())
			return -1;
		if (portConnections == null || portConnections.isEmpty())
			return -1;
		// The port position is taken from the order of operators, which getOperatorOffset expects.
		int portIndex = 0;
		for (IHidOperator op : operators) {
			if (portName.equals(PortConnectionUtils.getPortName(op)))
				break;
			portIndex++;
		}
		// With three operators and no name match, portIndex ends at 3, above the last index 2, so
		// -1 is returned.
		if (portIndex < 0 || portIndex > operators.size() - 1)
			return -1;
		return Utils.getOperatorOffset(operators, portIndex);
	}

	public int lastOperatorIndex() {
		if (operators == null || operators.isEmpty())
			return -1;
		return Utils.getOperatorOffset(operators, operators.size() - 1);
	}

	public int lastSecondaryIndex() {
		if (secondaryOperators == null || secondaryOperators.isEmpty())
			return -1;
		return Utils.getOperatorOffset(secondaryOperators, secondaryOperators.size() - 1);
	}

	public Set<TCConnSignal> getConnections(IRfPortElement port) {
		if (portConnections == null || portConnections.isEmpty())
			return Collections.emptySet();
		// A port absent from a non-empty map gives null here, not an empty set.
		return portConnections.get(port);
	}

	public int maxOperatorIndex() {
		if (operators == null || operators.isEmpty())
			return -1;
		return operators.size() - 1;
	}

	/**
	 * Position of the port in the key set's iteration order; a missing name returns the map size,
	 * for example 2 for a two-port map, while a null or empty map returns -1.
	 */
	public int indexOfPort(String portName) {
		if (portConnections == null || portConnections.isEmpty())
			return -1;
		int index = 0;
		for (IRfPortElement port : portConnections.keySet()) {
			if (port.getName().equals(portName))
				break;
			index++;
		}
		return index;
	}

	public void setInstance(IRfInstanceElement instance) {
		this.instance = instance;
	}

	public Map<IRfPortElement, Set<TCConnSignal>> getPortConnections() {
		return portConnections;
	}

	public void setPortConnections(Map<IRfPortElement, Set<TCConnSignal>> portConnections) {
		this.portConnections = portConnections;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
