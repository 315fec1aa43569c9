package ro.evvono.dvt;

import java.util.Queue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A job that stays on: it runs the updates put in its queue one after the other, in the order they
 * came, until it is cancelled. Jobs here run on the thread that schedules them, so running the job
 * hands the queue to a daemon thread of the job's name and returns at once. An update that throws
 * is logged and the next one runs.
 */
public class DVTUpdatePersistentJob extends Job {

	/**
	 * How long the thread waits before looking at an empty queue again.
	 */
	private static final long IDLE_MILLIS = 50;

	private final Queue<Runnable> updates;
	/**
	 * Volatile so that the worker thread sees a cancel made from another thread at its next loop.
	 */
	private volatile boolean cancelled;

	public DVTUpdatePersistentJob(String name, Queue<Runnable> updates) {
		super(name);
		// The queue is drained on the worker thread and filled elsewhere, so it must be
		// thread-safe.
		this.updates = updates;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Each run starts a new thread. Scheduling the job twice gives two workers on one queue,
		// and updates are no longer run in order.
		Thread worker = new Thread(this::runUpdates, getName());
		// A daemon thread, so a worker still polling does not keep the JVM alive at exit.
		worker.setDaemon(true);
		worker.start();
		return Status.OK_STATUS;
	}

	private void runUpdates() {
		while (!cancelled) {
			Runnable update = updates.poll();
			if (update == null) {
				try {
					Thread.sleep(IDLE_MILLIS);
				} catch (InterruptedException e) {
					// An interrupt ends the worker as cancel does; updates left in the queue are
					// not run.
					return;
				}
				continue;
			}
			try {
				update.run();
			} catch (RuntimeException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	@Override
	public void cancel() {
		// The update now running completes; the loop stops before the next poll.
		cancelled = true;
	}
}
