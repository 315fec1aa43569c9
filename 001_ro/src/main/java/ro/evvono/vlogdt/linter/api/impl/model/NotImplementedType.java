/*
 * Wraps any RfNamedElement as an INotImplementedType, inheriting all queries from
 * NamedElementWrapper; toString yields for example "not implemented type: foo".
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.INotImplementedType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class NotImplementedType extends NamedElementWrapper<RfNamedElement> implements INotImplementedType {

	public NotImplementedType(APIFactory factory, RfNamedElement element) {
		super(factory, element);
	}

	@Override
	public String toString() {
		return "not implemented type: " + getName();
	}
}
