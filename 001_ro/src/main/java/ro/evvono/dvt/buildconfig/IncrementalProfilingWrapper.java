/*
 * Holds the delay, period and enabled flag for incremental profiling, where -1 marks a timing
 * value that is not set.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;

public class IncrementalProfilingWrapper implements Serializable {

	private static final long serialVersionUID = 1L;
	private long delayTime = -1;
	private long period = -1;
	private boolean enabled = true;

	/**
	 * Copies all three fields, so the two wrappers are then equal.
	 */
	public void copyValuesFrom(IncrementalProfilingWrapper wrapper) {
		this.delayTime = wrapper.delayTime;
		this.period = wrapper.period;
		this.enabled = wrapper.enabled;
	}

	public void setDelayTime(long delay) {
		delayTime = delay;
	}

	public void setPeriod(long p) {
		period = p;
	}

	public long getDelayTime() {
		return delayTime;
	}

	public long getPeriod() {
		return period;
	}

	/**
	 * A new instance, or one after disable(), is dummy. setDefaultValues() gives 2000 and 500,
	 * which is not dummy.
	 */
	public boolean isDummy() {
		return (delayTime == -1 || period == -1);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void disable() {
		delayTime = -1;
		period = -1;
		enabled = false;
	}

	/**
	 * Sets only the flag, so after disable() both timings stay -1 and isDummy() stays true until
	 * they are set again.
	 */
	public void enable() {
		enabled = true;
	}

	public void setDefaultValues() {
		delayTime = 2000L;
		period = 500L;
		enabled = true;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		IncrementalProfilingWrapper other = (IncrementalProfilingWrapper) obj;
		if (delayTime != other.delayTime || period != other.period || enabled != other.enabled) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 17;
		result = prime * result + Long.hashCode(delayTime);
		result = prime * result + Long.hashCode(period);
		result = prime * result + Boolean.hashCode(enabled);
		return result;
	}

}
