package ro.evvono.dvt.memorymonitor;

/**
 * State of the memory monitor: not running, running without issue, free heap under the warning
 * threshold, or operation stopped for lack of memory.
 */
public enum MemoryMonitorState {
	NONE,
	STARTED,
	WARNING,
	/**
	 * Only this state means the operation was stopped for lack of memory.
	 */
	ERROR
}
