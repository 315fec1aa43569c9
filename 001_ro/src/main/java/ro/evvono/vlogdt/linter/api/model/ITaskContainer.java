/*
 * Container role exposing the tasks it holds as a set.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface ITaskContainer extends IContainer {

	public Set<ITask> getTasks();
}
