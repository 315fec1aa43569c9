package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.ICoverPoint;
import ro.evvono.vlogdt.model.reflection.RfField;

/**
 * The Class CoverPoint.
 */
public class CoverPoint extends NamedElementWrapper<RfField> implements ICoverPoint {

	/**
	 * Instantiates a new cover point.
	 *
	 * @param factory
	 *            the factory
	 * @param element
	 *            the element
	 */
	public CoverPoint(final APIFactory factory, final RfField element) {
		super(factory, element);
	}

	@Override
	public String toString() {
		// Same wrapper shape as CoverCross; only the label differs.
		StringBuilder buff = new StringBuilder("cover point").append(": ").append(this.getName());
		return buff.toString();
	}
}
