package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Collection;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfPortElement;

/**
 * Gate standing for a design port; it exposes a single same-named port for all lookups.
 * <p>
 * NetList port gate. This is a virtual gate that represents a single design port.
 */
public class NLPortGate extends NLGate {


	protected NLPortDirection direction;

	// ================

	protected NLPortGate(final String viewLabel, final NLInstanceGate parent) {
		super(viewLabel, parent);
	}

	// ================

	protected NLPortGate configurePort(final Object user) {
		// Configuring twice is a no-op once a kind is set, which keeps the first user data.
		if(hasKind()) return this;  // already configured

		// Null tells the caller the user object is not a port element and nothing was configured.
		if(!(user instanceof IRfPortElement)) return null;

		setKind(NLGateKind.PORT);
		setUserData(user);

		direction = NLUtils.directionOf((IRfPortElement) user);

		// Must run after the kind and user data are set.
		connectSameNamedSignal(NLConnectionKind.COMMON_SIGNAL);
		return this;
	}

	// ================

	@Override
	public NLPort getPortByName(final String portName) {
		// The requested name is ignored; a port gate has only its same-named port.
		return getSameNamedPort();
	}

	public NLPortDirection getDirection() {
		return direction;
	}

	public boolean isInput() {
		return (direction == NLPortDirection.DIR_IN);
	}

	public boolean isOutput() {
		return (direction == NLPortDirection.DIR_OUT);
	}

	public boolean isInout() {
		return (direction == NLPortDirection.DIR_INOUT);
	}

	@Override
	public Collection<GoToInfo> getGoToInfos() {
		// Null, not empty: port gates offer no source location.
		return null; // can't go to this port
	}

	// ================

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = (prime * result) + ((direction == null) ? 0 : direction.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if(!super.equals(obj)) return false;

		final NLPortGate other = (NLPortGate) obj;
		if(direction != other.direction) return false;

		return true;
	}

	@Override
	protected void reset() {
		super.reset();
		// Reset leaves DIR_NONE, not null, so isInput(), isOutput() and isInout() are all false
		// afterwards.
		direction = NLPortDirection.DIR_NONE;
	}

	// ================

	@Override
	public NLGate copyWithParent(final NLInstanceGate parent) {
		// The direction field is copied along with the kind and user data.
		final NLPortGate copy = new NLPortGate(getName(), parent);
		copy.direction = direction;
		copy.setParameters(getParameters().copy());
		copy.setViewLabel(getViewLabel());
		copy.setKind(getKind2());
		copy.setUserData(getUserData());
		return copy;
	}

	@Override
	protected NLGate copyFor(final Object user) {
		return configurePort(user);
	}

}
