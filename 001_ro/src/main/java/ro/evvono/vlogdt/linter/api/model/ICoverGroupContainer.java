/*
 * Container role exposing the cover groups it holds as a set.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface ICoverGroupContainer extends IContainer {

	public Set<ICoverGroup> getCoverGroups();
}
