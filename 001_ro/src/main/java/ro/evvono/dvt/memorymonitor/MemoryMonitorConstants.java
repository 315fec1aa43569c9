package ro.evvono.dvt.memorymonitor;

public class MemoryMonitorConstants extends MemoryMonitorConstantsCommon {
	public static final int defaultWarningPercent = 90; // default warning percent is 90%
	/**
	 * Free heap under 0.01% of the maximum triggers a stop by default.
	 */
	protected static final double defaultStopPercent = 99.99; // default stop threshold
	protected static final double stopPercentLimit = 99.99;
}
