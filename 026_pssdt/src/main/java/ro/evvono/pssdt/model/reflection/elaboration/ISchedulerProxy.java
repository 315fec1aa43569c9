/*
 * Operations a scheduler offers over pairs of actions. There are queries on existing order
 * (before, parallel), checks for whether a schedule or insertion is possible, and calls that
 * record before, parallel, sequential, schedule and dependency relations or insert actions. The
 * rest are a temporal-dependency query that takes lists of earlier and later actions, and copy,
 * which returns another proxy.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.util.List;

public interface ISchedulerProxy {
	boolean isBefore(ActionInstance firstAction, ActionInstance secondAction);
	boolean isParallel(ActionInstance firstAction, ActionInstance secondAction);
	boolean canScheduleBefore(ActionInstance firstAction, ActionInstance secondAction);
	boolean canScheduleParallel(ActionInstance firstAction, ActionInstance secondAction);
	boolean canScheduleSequential(ActionInstance firstAction, ActionInstance secondAction);
	void scheduleBefore(ActionInstance actionBefore, ActionInstance actionAfter);
	void scheduleParallel(ActionInstance action1, ActionInstance action2);

	void scheduleSequential(ActionInstance actionBefore, ActionInstance actionAfter);
	void scheduleSchedule(ActionInstance before, ActionInstance after);
	ISchedulerProxy copy();

	void insertBefore(ActionInstance before, ActionInstance after);
	void insertParallel(ActionInstance action1, ActionInstance action2);

	boolean hasTemporalDependency(ActionInstance action, List<ActionInstance> actionsBefore, List<ActionInstance> actionsAfter);

	boolean canInsertBefore(ActionInstance actionBefore, ActionInstance actionAfter);

	boolean canInsertParallel(ActionInstance before, ActionInstance after);
	void scheduleDependency(ActionInstance before, ActionInstance after);
}
