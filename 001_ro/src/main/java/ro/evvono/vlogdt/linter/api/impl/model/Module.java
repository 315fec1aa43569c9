/*
 * Wraps a reflection module as an API module element and adds only a toString that prefixes the
 * module's name with "module: ".
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IModule;
import ro.evvono.vlogdt.model.reflection.RfModule;

public class Module extends NamedElementWrapper<RfModule> implements IModule {

	public Module(APIFactory factory, RfModule module) {
		super(factory, module);
	}

	public String toString() {
		return new StringBuilder("module: ").append(getName()).toString();
	}
}
