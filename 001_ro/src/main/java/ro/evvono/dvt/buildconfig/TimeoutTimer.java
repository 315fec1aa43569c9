/*
 * Tracks one timeout at a time on its own Timer thread: start schedules a fresh task that flags
 * expiry, hasExpired polls that flag, and stop cancels the task and reports the time left, so stop
 * must follow start.
 */
package ro.evvono.dvt.buildconfig;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The class is responsible for keeping track of timeouts and indicating if they occurred.
 */
class TimeoutTimer extends Timer {
	private TimeoutTimerTask timerTask;

	private boolean expired;
	private long timeout;
	private long startTime;
	private long stopTime;

	public TimeoutTimer() {
	}

	public void start(long milis) {
		// A new task is made on each start, because a cancelled TimerTask cannot be scheduled
		// again.
		timerTask = new TimeoutTimerTask(); 
		expired = false;
		timeout = milis;
		startTime = System.currentTimeMillis();
		
		this.schedule(timerTask, milis);
	}

	public long stop() {
		timerTask.cancel();
		timerTask = null;
		stopTime = System.currentTimeMillis();

		long msElapsed = stopTime - startTime;
		
		// For example, a timeout of 5000 and 1200 elapsed give 3800, which is returned as 3000.
		if (msElapsed >= timeout) {
			return 0;
		}
		
		// remaining time, truncated to whole seconds
		return ((timeout - msElapsed) / 1000) * 1000;
	}

	public boolean hasExpired() {
		// After stop the task is null, so the last polled value is kept.
		if (timerTask != null) {
			expired = timerTask.isExpired();
		}
		
		return this.expired;
	}

	static class TimeoutTimerTask extends TimerTask {

		private boolean expired;

		@Override
		public void run() {
			this.expired = true;
		}
		
		private boolean isExpired() {
			return this.expired;
		}
		
	}
}
