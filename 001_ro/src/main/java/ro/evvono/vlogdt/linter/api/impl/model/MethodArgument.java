/*
 * Wraps a field that serves as a method argument. getType maps its associated type through the
 * type factory, or gives null when that type is missing or is not an RfNamedElement.
 * getDefaultValue returns the field's initial value text as given by getInitialValue(false).
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IMethodArgument;
import ro.evvono.vlogdt.linter.api.model.IType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class MethodArgument extends NamedElementWrapper<RfField> implements IMethodArgument {

	public MethodArgument(APIFactory factory, RfField field) {
		super(factory, field);
	}

	@Override
	public IType getType() {
		IRfNamedElement type = getElement().getAssociatedType();
		if (type instanceof RfNamedElement)
			return getFactory().getTypeFactory().create((RfNamedElement) type);
		else return null;	}

	public String getDefaultValue() {
		return getElement().getInitialValue(false);
	}
	
	public String toString() {
		return new StringBuilder("method argument: " ).append(getName()).toString();
	}
}
