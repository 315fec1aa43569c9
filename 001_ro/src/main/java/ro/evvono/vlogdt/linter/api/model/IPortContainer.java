/*
 * Container role exposing the ports it holds as a set.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface IPortContainer extends IContainer {

	public Set<IPort> getPorts();
}
