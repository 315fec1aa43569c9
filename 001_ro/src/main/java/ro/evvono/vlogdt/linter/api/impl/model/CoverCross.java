package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.ICoverCross;
import ro.evvono.vlogdt.model.reflection.RfField;

/**
 * The Class CoverCross.
 */
public class CoverCross extends NamedElementWrapper<RfField> implements ICoverCross {

	/**
	 * Instantiates a new cover cross.
	 *
	 * @param factory
	 *            the factory
	 * @param element
	 *            the element
	 */
	public CoverCross(final APIFactory factory, final RfField element) {
		super(factory, element);
	}

	@Override
	public String toString() {
		// The label prefixed to the name is the only difference from CoverPoint, which wraps the
		// same field type.
		StringBuilder buff = new StringBuilder("cover cross").append(": ").append(this.getName());
		return buff.toString();
	}

}
