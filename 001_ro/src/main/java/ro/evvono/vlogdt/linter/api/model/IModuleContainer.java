/*
 * Container role exposing the modules it holds as a set.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface IModuleContainer extends IContainer {

	public Set<IModule> getModules();
}
