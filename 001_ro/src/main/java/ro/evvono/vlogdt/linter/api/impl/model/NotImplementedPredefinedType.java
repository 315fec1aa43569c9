/*
 * Wraps any RfNamedElement as an INotImplementedPredefinedType, inheriting every query from
 * NamedElementWrapper; toString alone differs, giving for example "not implemented predefined
 * type: foo".
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.INotImplementedPredefinedType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class NotImplementedPredefinedType extends NamedElementWrapper<RfNamedElement> implements INotImplementedPredefinedType {
	
	public NotImplementedPredefinedType(APIFactory factory, RfNamedElement element) {
		super(factory, element);
	}
	
	@Override
	public String toString() {
		return "not implemented predefined type: " + getName();
	}
}
