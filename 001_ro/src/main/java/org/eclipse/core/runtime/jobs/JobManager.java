package org.eclipse.core.runtime.jobs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IStatus;

/**
 * Knows the jobs that registered themselves while they run (jobs run inline on the caller's
 * thread, see Job.schedule); listeners are told of each job registered, as scheduled.
 */
public class JobManager {
	public static final JobManager INSTANCE = new JobManager();

	/**
	 * Copy-on-write lists let a listener add or remove jobs and listeners while being told,
	 * without a ConcurrentModificationException.
	 */
	private final List<Job> jobs = new CopyOnWriteArrayList<>();
	private final List<IJobChangeListener> listeners = new CopyOnWriteArrayList<>();

	public void addJob(Job job) {
		jobs.add(job);
		IJobChangeEvent event = new IJobChangeEvent() {
			@Override
			public Job getJob() {
				return job;
			}

			@Override
			public long getDelay() {
				// Jobs run inline when scheduled, so none waits.
				return 0;
			}

			// A job just registered has no result yet.
			@Override
			public IStatus getResult() {
				return null;
			}

			@Override
			public IStatus getJobGroupResult() {
				return null;
			}
		};
		for (IJobChangeListener listener : listeners)
			listener.scheduled(event);
	}

	public void removeJob(Job job) {
		// Removes one occurrence; a job added twice is still found after one removal.
		jobs.remove(job);
	}

	/**
	 * Returns the registered jobs of the given family; a null family matches every job.
	 */
	public Job[] find(Object family) {
		return jobs.stream().filter(job -> family == null || job.belongsTo(family)).toArray(Job[]::new);
	}

	public void addJobChangeListener(IJobChangeListener listener) {
		listeners.add(listener);
	}

	public void removeJobChangeListener(IJobChangeListener listener) {
		listeners.remove(listener);
	}
}
