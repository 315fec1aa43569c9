/*
 * Wraps a Scheduler and forwards every ordering query and scheduling request to it unchanged, so
 * callers depend only on the ISchedulerProxy interface. The Scheduler is either built from a
 * Scenario or, through copy, taken from the wrapped Scheduler's own copy method and placed in a
 * new proxy.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.Serializable;
import java.util.List;

public class SchedulerProxy implements ISchedulerProxy, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked exception that carries only a message.
	 */
	public static class SchedulingException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public SchedulingException(String message) {
			super(message);
		}

		/**
		 * Overriding this skips capturing the call stack, which makes creating the exception
		 * cheaper; traces printed for it show no frames.
		 */
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}

	}
	
	/**
	 * Target of every delegating method below; it stays null until the Scenario constructor or
	 * copy assigns it.
	 */
	private Scheduler scheduler2;
	
	public SchedulerProxy(Scenario scenario) {
		this();
		this.scheduler2 = new Scheduler(scenario);
	}
	
	/**
	 * Leaves scheduler2 unset; copy uses this constructor and assigns the field right after.
	 */
	public SchedulerProxy() {
	}

	
	@Override
	public boolean isBefore(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		return scheduler2.isBefore(actionInstance1, actionInstance2);
	}

	@Override
	public boolean isParallel(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		return scheduler2.isParallel(actionInstance1, actionInstance2);
	}

	@Override
	public boolean canScheduleBefore(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		return scheduler2.canScheduleBefore(actionInstance1, actionInstance2);
	}

	@Override
	public boolean canScheduleParallel(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		return scheduler2.canScheduleParallel(actionInstance1, actionInstance2);
	}

	@Override
	public boolean canScheduleSequential(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		return scheduler2.canScheduleSequential(actionInstance1, actionInstance2);
	}

	@Override
	public void scheduleBefore(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		scheduler2.scheduleBefore(actionInstance1, actionInstance2);
	}

	@Override
	public void scheduleParallel(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		scheduler2.scheduleParallel(actionInstance1, actionInstance2);
	}

	@Override
	public void scheduleSequential(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		scheduler2.scheduleSequential(actionInstance1, actionInstance2);
	}

	@Override
	public void scheduleSchedule(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		scheduler2.scheduleSchedule(actionInstance1, actionInstance2);
	}

	@Override
	public ISchedulerProxy copy() {
		// The new proxy receives the result of Scheduler.copy rather than a reference to the same
		// Scheduler.
		SchedulerProxy result = new SchedulerProxy();
		result.scheduler2 = scheduler2.copy();
		return result;
	}

	@Override
	public void insertBefore(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		scheduler2.insertBefore(actionInstance1, actionInstance2);
	}

	@Override
	public void insertParallel(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		scheduler2.insertParallel(actionInstance1, actionInstance2);
	}

	@Override
	public boolean hasTemporalDependency(ActionInstance actionInstance1, List<ActionInstance> concurentActions, List<ActionInstance> parallelActions) {
		return scheduler2.hasTemporalDependency(actionInstance1, concurentActions, parallelActions);
	}

	@Override
	public boolean canInsertBefore(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		return scheduler2.canInsertBefore(actionInstance1, actionInstance2);
	}

	@Override
	public boolean canInsertParallel(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		return scheduler2.canInsertParallel(actionInstance1, actionInstance2);
	}

	@Override
	public void scheduleDependency(ActionInstance actionInstance1, ActionInstance actionInstance2) {
		scheduler2.scheduleDependency(actionInstance1, actionInstance2);
	}


}
