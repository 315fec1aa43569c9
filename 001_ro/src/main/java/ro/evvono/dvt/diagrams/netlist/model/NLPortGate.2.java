package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Collection;

import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfPortElement;

/**
 * NetList port gate. This is a virtual gate that represents a single design port.
 * 
 */
public class NLPortGate extends NLGate {

	/**
	 * The port direction
	 */
	protected NLPortDirection direction;

	
	protected NLPortGate(String name, NLInstanceGate instance) {
		super(name, instance);
	}


	@Override
	public Collection<GoToInfo> getGoToInfos() {
		return null;
	}

	
	/**
	 * Initializes this NL port gate for the specified design port.
	 * 
	 * @param design
	 *            - the design port.
	 * @return this gate, or null if the object is not a design port.
	 */
	protected NLPortGate initPort(Object design) {
		// An already initialized gate is returned before the type check, so no null comes back in
		// that case.
		if (isInitialized()) {
			return this;
		}
		if (!(design instanceof IRfPortElement)) {
			return null;
		}
		setGateKind(NLGateKind.PORT);		
		setElement(design);
		// The port's direction decides whether isInput, isOutput or isInout are true.
		direction = NLUtils.directionOf((IRfPortElement) design);
		setKind(NLConnectionKind.COMMON_SIGNAL);
		return this;
	}


	/**
	 * Port gates have a single port; the name is ignored and the default port is returned.
	 */
	@Override
	public NLPort getPort(String name) {
		return getDefaultPort();
	}


	/**
	 * Returns the port direction.
	 * 
	 * @return the port direction.
	 */
	public NLPortDirection getDirection() {
		return direction;
	}

	
	/**
	 * Returns whether this gate is an input or not.
	 * 
	 * @return TRUE for inputs; FALSE otherwise.
	 */
	public boolean isInput() {
		return direction == NLPortDirection.DIR_IN ? true : false;
	}
	

	/**
	 * Returns whether this gate is an output or not.
	 * 
	 * @return TRUE for outputs; FALSE otherwise.
	 */
	public boolean isOutput() {
		return direction == NLPortDirection.DIR_OUT ? true : false;
	}


	/**
	 * Returns whether this gate is an in-out or not.
	 * 
	 * @return TRUE for in-outs; FALSE otherwise.
	 */
	public boolean isInout() {
		return direction == NLPortDirection.DIR_INOUT ? true : false;
	}


	/**
	 * direction is included so two port gates that differ only in direction hash differently, in
	 * line with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (direction == null ? 0 : direction.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		// The cast relies on super.equals having already rejected objects of other classes.
		NLPortGate other = (NLPortGate) obj;
		if (direction != other.direction) {
			return false;
		}
		return true;
	}


	/**
	 * After clearing, the direction is DIR_NONE rather than null, so all the isInput, isOutput and
	 * isInout checks return false.
	 */
	@Override
	protected void clearState() {
		super.clearState();
		direction = NLPortDirection.DIR_NONE;
	}


	/**
	 * The direction is not copied, so the copy stays null until it is initialized.
	 */
	@Override
	public NLGate copyForInstance(NLInstanceGate instance) {
		NLGate gate = new NLPortGate(getName(), instance);
		gate.setParameters(getParameters().copy());
		gate.setDisplayName(getDisplayName());
		gate.setGateKind(getGateKind());
		gate.setElement(getSourceElement());
		return gate;
	}


	@Override
	protected NLGate createGate(Object source) {
		return initPort(source);
	}

}
