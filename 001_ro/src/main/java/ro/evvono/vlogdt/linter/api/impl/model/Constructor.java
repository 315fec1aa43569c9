package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IConstructor;
import ro.evvono.vlogdt.model.reflection.RfFunction;

/**
 * The Class Constructor.
 */
public class Constructor extends Method implements IConstructor {

	/**
	 * Instantiates a new constructor.
	 *
	 * @param factory
	 *            the factory
	 * @param rc
	 *            the function
	 */
	public Constructor(final APIFactory factory, final RfFunction rc) {
		// Same behaviour as Method; only the toString label differs.
		super(factory, rc);
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder("constructor").append(": ").append(this.getName());
		return buff.toString();
	}
}
