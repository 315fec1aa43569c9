/*
 * Wraps a reflection instance for the linter API. getType maps the instance's associated type to
 * an API type through the type factory and returns null when that type is missing or is not an
 * RfNamedElement; toString prefixes the name with "instance: ".
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IInstance;
import ro.evvono.vlogdt.linter.api.model.IType;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class Instance extends NamedElementWrapper<RfInstance> implements IInstance {

	public Instance(APIFactory factory, RfInstance instance) {
		super(factory, instance);
	}

	@Override
	public IType getType() {
		IRfNamedElement type = getElement().getAssociatedType();
		if (type instanceof RfNamedElement)
			return getFactory().getTypeFactory().create((RfNamedElement) type);
		else return null;
	}

	public String toString() {
		return new StringBuilder("instance: ").append(getName()).toString();
	}
}
