package ro.evvono.dvt.ui.waveviewer;

/**
 * Holds clock information about a var.
 * @param period clock period
 * @param startTime start time of clock information block; clock is assummed
 *   to start at this time, so it is the first ideal time of the clock
 * @param value initial value of the signal at the time of the start time; 
 *   supported values: 0/1
 */
public class DVTVCDVarClockInfo {
	//clock period
	private long period;
	//start time of clock information (end time of last valude change)
	private long startTime;
	//4 * period after start time
	private long endTime;
	//value at start time
	private long initialValue;
	//true once this clock has been marked as ended
	private boolean ended;

	/** Constructor */
	public DVTVCDVarClockInfo(long period, long startTime, long initialValue) {
	
		this.period = period;
		this.startTime = startTime;
		this.initialValue = initialValue;
		
		//compute end time
		this.endTime = startTime + (4 * period);
		
		//clock is initialized as running;
		this.ended = false;
	};
	
	// <<< GETTERS AND SETTERS >>>
	
	/** @return clock period */
	public long getPeriod() {
		return this.period;
	}

	/** @return start time of clock information (end time of last valude change) */
	public long getStartTime() {
		return this.startTime;
	}
	
	/** @return end time of this clock, initially 4 * period after start time */
	public long getEndTime() {
		return this.endTime;
	}
	
	/** Sets the end time of this clock */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	};

	/** @return value at start time */
	public long getInitialValue() {
		return this.initialValue;
	}
	
	public void markEnded() {
		this.ended = true;
	}

	/** Moves the end time of this clock to the given time (the latest edge that follows it) */
	public void extendTo(long time) {
		this.endTime = time;
	}

	/** @return value of clock at given time */
	public long valueAt(long time) {
		// A period of 0 throws ArithmeticException. Each period flips the value: start 100, period
		// 10, time 125 gives 2 cycles, so the initial value is returned.
		long nrcycles = (time - this.startTime) / this.period;
		// 1 - value assumes the initial value is 0 or 1.
		return  nrcycles % 2 == 0 ? this.initialValue : 1 - this.initialValue;
	}

	/** @return time of next edge */
	public long nextEdge(long time) {
		// Start 100, period 10, time 120 gives edge 130; a time on an edge returns the next edge.
		long nextCycle = ((time - this.startTime) / this.period) + 1;
		return this.startTime + (nextCycle * this.period);
	};
	
	/** @return time of previous edge; if the given time is on a clock edge, the edge before 
	 * it is returned */
	public long previousEdge(long time) {
		// Start 100, period 10, time 120 gives 110, and time 125 gives 120. Times at or before the
		// start give the start time itself, because integer division truncates toward zero.
		long previousCycle = (time-this.startTime-1) / this.period;
		return this.startTime + (previousCycle * this.period);
	};

	/** @return true if this clock has been marked as ended */
	public boolean isEnded() {
		return this.ended;
	}

	/**
	 * @return true if the given time is included inside
	 * this clock info; hence, clock info will compute the
	 * clock value at the given time
	 */
	public boolean containsTime(long time) {
		// Both ends are inclusive.
		if (this.startTime <= time && time <= this.endTime) {
			return true;
		}; //end if
		
		return false;
	};
	
	/**
	 * Releases allocated resources; there is currently nothing to release.
	 */
	public void release() {
	};
 
} //class
