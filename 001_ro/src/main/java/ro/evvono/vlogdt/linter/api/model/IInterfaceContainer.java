/*
 * Container role exposing the interfaces it holds as a set.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface IInterfaceContainer extends IContainer {

	public Set<IInterface> getInterfaces();
}
