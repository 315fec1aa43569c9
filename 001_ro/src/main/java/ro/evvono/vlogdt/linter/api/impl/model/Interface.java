/*
 * Wraps a reflection interface as an API interface element; beyond the named-element base it adds
 * only a toString that prefixes the name with "interface: ".
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IInterface;
import ro.evvono.vlogdt.model.reflection.RfInterface;

public class Interface extends NamedElementWrapper<RfInterface> implements IInterface {

	public Interface(APIFactory factory, RfInterface rfInterface) {
		super(factory, rfInterface);
	}

	public String toString() {
		return new StringBuilder("interface: ").append(getName()).toString();
	}

}
