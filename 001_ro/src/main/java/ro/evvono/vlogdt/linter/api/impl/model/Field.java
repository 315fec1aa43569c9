/*
 * Exposes a reflection field through the linter API. getType turns the field's associated type
 * into an API type through the type factory and gives null when that type is absent or is not an
 * RfNamedElement; toString labels the field by name.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IField;
import ro.evvono.vlogdt.linter.api.model.IType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class Field extends NamedElementWrapper<RfField> implements IField {

	public Field(APIFactory factory, RfField field) {
		super(factory, field);
	}

	@Override
	public IType getType() {
		IRfNamedElement type = getElement().getAssociatedType();
		if (type instanceof RfNamedElement)
			return getFactory().getTypeFactory().create((RfNamedElement) type);
		else return null;
	}

	public String toString() {
		return new StringBuilder("field: ").append(getName()).toString();
	}
}
