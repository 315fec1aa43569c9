/*
 * Adds a return type to the shared method wrapper for functions. The wrapped RfFunction's
 * associated type is turned into an API type by the type factory, or null when it is missing or is
 * not an RfNamedElement. toString prefixes the name with "function: ".
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IFunction;
import ro.evvono.vlogdt.linter.api.model.IType;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class Function extends Method implements IFunction {

	public Function(APIFactory factory, RfFunction function) {
		super(factory, function);
	}

	@Override
	public IType getReturnType() {
		IRfNamedElement type = getElement().getAssociatedType();
		if (type instanceof RfNamedElement)
			return getFactory().getTypeFactory().create((RfNamedElement) type);
		else return null;
	}

	public String toString() {
		return new StringBuilder("function: ").append(getName()).toString();
	}
}
