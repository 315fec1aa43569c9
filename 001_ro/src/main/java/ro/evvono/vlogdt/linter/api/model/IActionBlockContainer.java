/*
 * Container role exposing the action blocks it holds as a set.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface IActionBlockContainer extends IContainer {

	public Set<IActionBlock> getActionBlocks();
}
