/*
 * Exposes the instances it holds as a set, and does not extend IContainer.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface IInstanceContainer {
	public Set<IInstance> getInstances();

}
