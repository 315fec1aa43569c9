/*
 * Runs a job's work directly on the calling thread: every schedule overload ends in
 * schedule(monitor), which calls the subclass's run and returns once it is done. Subclasses supply
 * only run; the other members keep no state, so names, rules, properties and priorities set on a
 * job are not kept.
 */
package org.eclipse.core.runtime.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;

public abstract class Job {

	public static final int NONE = 0;

	public static final int INTERACTIVE = 10;
	public static final int DECORATE = 20;

	public static final int LONG = 50;
	public static final int SHORT = 20;
	public static final int RUNNING = 4;
	protected Job() {

	}

	/**
	 * Returns at once; schedule has already finished the work.
	 */
	public final void join() throws InterruptedException {

	}

	public void schedule() {
		schedule(new NullProgressMonitor());
	}

	// Runs the job synchronously instead of scheduling it
	public void schedule(IProgressMonitor monitor) {
		// The status returned by run is dropped.
		run(monitor);
	}
	
	public void schedule(long delay) {
		// The delay is not waited for.
		schedule(new NullProgressMonitor());
	}
	
	protected abstract IStatus run(IProgressMonitor monitor);

	public void setUser(boolean b) {}

	public void setSystem(boolean b) {}

	protected Job(String name) {}

	public final void setPriority(int decorate) {}
	
	public void cancel() {}

	/**
	 * Matches every family.
	 */
	protected boolean belongsTo(Object family) {
		return true;
	}

	public void setRule(Object rule) {}
	
	public boolean shouldSchedule() {
		return true;
	}
	
	public boolean shouldRun() {
		return true;
	}

	/**
	 * Reports 0, which equals NONE, even while run is executing.
	 */
	public int getState() {
		return 0;
	}
	
	public String getName() {
		return null;
	}
	
	public ISchedulingRule getRule() {
		return null;
	}
	
	public static JobManager getJobManager() {
		return JobManager.INSTANCE;
	}
	
	public void setName(String name) {};

	public Object getProperty(QualifiedName qualifiedName) {
		return null;
	}

	public void setProperty(QualifiedName qualifiedName, Object property) {
		
	}


	protected void canceling() {
		
	}

	public Thread getThread() {
		return null;
	}
}
