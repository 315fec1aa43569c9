/*
 * Wraps a change time with a limit, a pause flag and a counter. While unpaused, isAvailable is
 * always true; while paused, it is true only while count is above zero, and decrement never takes
 * count below zero. Equality and hashing use the time alone, so wrappers at one time match each
 * other whatever their state.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.Objects;

public class TimeChangeWrapper {

	private long time;
	private long limit;
	private long count;
	private boolean paused;
	private boolean clock;

	public TimeChangeWrapper(long time, long limit) {
		this.time = time;
		this.limit = limit;
		this.count = 0;
		this.paused = false;
	}

	public long getLimit() {
		return limit;
	}

	public void increment() {
		count++;
	}

	public void decrement() {
		if (count > 0) {
			count--;
		}
	}

	public boolean isAvailable() {
		return !paused || count > 0;
	}

	public void pulse() {
	}

	public long getTime() {
		return time;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Marks this change as one folded into a detected clock.
	 */
	public void markAsClock() {
		this.clock = true;
	}

	@Override
	public int hashCode() {
		return Objects.hash(time);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TimeChangeWrapper other = (TimeChangeWrapper) obj;
		return time == other.time;
	}

}
