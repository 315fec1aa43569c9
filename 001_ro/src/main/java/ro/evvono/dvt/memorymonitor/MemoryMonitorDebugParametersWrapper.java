package ro.evvono.dvt.memorymonitor;

/**
 * Monitor settings given for the next start; a null value keeps the default.
 */
public class MemoryMonitorDebugParametersWrapper {

	private Integer startDelay;
	private Integer gcTimePercent;
	private Integer warningPercent;
	private Integer windowDurationPercent;
	/**
	 * Only the force-stop threshold is a Double, so it can hold a fractional percent.
	 */
	private Double forceStopPercent;
	/**
	 * A primitive, so unlike the other settings it cannot be left unset; it defaults to false.
	 */
	private boolean ignoreWarning;

	/**
	 * Values are stored without range checks; a negative percent or one above 100 is passed on as
	 * given.
	 */
	public MemoryMonitorDebugParametersWrapper(Integer startDelay, Integer gcTimePercent, Integer warningPercent,
			Integer windowDurationPercent, Double forceStopPercent, boolean ignoreWarning) {
		this.startDelay = startDelay;
		this.gcTimePercent = gcTimePercent;
		this.warningPercent = warningPercent;
		this.windowDurationPercent = windowDurationPercent;
		this.forceStopPercent = forceStopPercent;
		this.ignoreWarning = ignoreWarning;
	}

	public Integer getStartDelay() {
		return startDelay;
	}

	public Integer getGcTimePercent() {
		return gcTimePercent;
	}

	public Integer getWarningPercent() {
		return warningPercent;
	}

	public Integer getWindowDurationPercent() {
		return windowDurationPercent;
	}

	public Double getForceStopPercent() {
		return forceStopPercent;
	}

	public boolean isIgnoreWarning() {
		return ignoreWarning;
	}
}
