package ro.evvono.dvt.utils;

import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.startup.core.DVTLogger;

public class DVTJobsUtils {

	/**
	 * Runs synchronously on the calling thread.
	 */
	public static void runNow(Runnable command) {
		command.run();
	}

	public static void scheduleAndWait(Job job) {
		try {
			job.schedule();
			// Blocks until the job finishes; an interrupt is only logged.
			job.join();
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Sleeps for the given delay, then schedules the job and waits for it.
	 */
	public static void scheduleAndWaitAfterDelay(Job job, long millisToSleep) {
		// Interruption of the sleep is ignored; the job is still scheduled.
		sleep(millisToSleep);
		scheduleAndWait(job);
	}

	/**
	 * Schedules the job in the engine after the given delay, without waiting for it. The engine of
	 * this program is the one that runs every job, so the job goes through the job's own scheduling.
	 */
	public static void scheduleInEngine(Job job, long delay) {
		job.schedule(delay);
	}

	public static void sleep(long millisToSleep) {
		try {
			Thread.sleep(millisToSleep);
		} catch (InterruptedException e) {
			// ignore
		}
	}
}
