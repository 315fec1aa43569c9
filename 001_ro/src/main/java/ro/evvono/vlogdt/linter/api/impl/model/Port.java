/*
 * Wraps a reflection port for the linter API, reporting its direction as an enum constant name and
 * prefixing toString with "port: ".
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IPort;
import ro.evvono.vlogdt.model.reflection.RfPort;

public class Port extends NamedElementWrapper<RfPort> implements IPort {
	enum Direction {
		INPUT, OUTPUT, INOUT;
	}

	public Port(APIFactory factory, RfPort port) {
		super(factory, port);
	}

	@Override
	public String toString() {
		return "port: " + getName();
	}

	@Override
	public String getDirection() {
		// Inout is checked first, so a port flagged both inout and input reports "INOUT"; a port
		// with none of the three flags yields null.
		if (getElement().isInout()) {
			return Direction.INOUT.toString();
		} else if (getElement().isInput()) {
			return Direction.INPUT.toString();
		} else if (getElement().isOutput()) {
			return Direction.OUTPUT.toString();
		}
		return null;
	}
}
