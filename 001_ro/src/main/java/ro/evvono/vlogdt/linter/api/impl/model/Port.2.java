/*
 * Exposes an RfPort as an IPort, mapping the model's direction flags to the names of the nested
 * Direction enum.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IPort;
import ro.evvono.vlogdt.model.reflection.RfPort;

public class Port extends NamedElementWrapper<RfPort> implements IPort {

	enum Direction {
		INPUT, OUTPUT, INOUT;
	}

	public Port(APIFactory factory, RfPort rp) {
		super(factory, rp);
	}
	
	@Override
	public String toString() {
		return "port: " + getName();
	}

	@Override
	public String getDirection() {
		// Inout is tested first, so a port that reports inout gets "INOUT" even if its input or
		// output flags also hold. With no flag set, the result is null.
		if (getElement().isInout()) {
			return Direction.INOUT.toString();
		} else if (getElement().isInput()) {
			return Direction.INPUT.toString();
		} else if (getElement().isOutput()) {
			return Direction.OUTPUT.toString();
		} else {
			return null;
		}
	}
}
