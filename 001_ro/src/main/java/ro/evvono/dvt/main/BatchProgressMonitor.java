/*
 * Progress monitor for runs without a UI, which writes progress to the DVT log output. beginTask
 * logs the task name and resets the count, subTask sets the label, and worked logs a running
 * percentage; isCanceled always returns false.
 */
package ro.evvono.dvt.main;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.startup.core.DVTLogger;

public class BatchProgressMonitor implements IProgressMonitor {
	
	protected String taskName;
	protected String subTaskName;
	protected int totalWork = 0;
	protected int workedSoFar = 0;
	
	@Override
	public void beginTask(String name, int totalWork) {
		this.taskName = name;
		this.subTaskName = null;
		this.totalWork = totalWork;
		workedSoFar = 0;
		DVTLogger.INSTANCE.logToOutput(taskName);
	}
	
	@Override
	public void done() {
		// empty override
	}
	
	@Override
	public void internalWorked(double arg0) {
		// empty override
	}
	
	@Override
	public boolean isCanceled() {
		return false;
	}
	
	@Override
	public void setCanceled(boolean value) {
		// empty override
	}
	
	@Override
	public void setTaskName(String name) {
		// empty override
	}
	
	@Override
	public void subTask(String name) {
		this.subTaskName =  name;
	}
	
	@Override
	public void worked(int work) {
		// A percentage is logged only when total work is positive, which avoids division by zero,
		// and a subtask label has been set.
		if (totalWork>0 && subTaskName!=null) {
			// The running total is capped at totalWork, so with total 200, steps of 150 and 100
			// give 75% then 100%.
			workedSoFar = Math.min(workedSoFar+work, totalWork);
			DVTLogger.INSTANCE.logToOutput(subTaskName+"..."+"["+(workedSoFar*100/totalWork)+"%"+"]");
		}
	}
	
}
