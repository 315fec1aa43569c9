/*
 * Eager singleton returned by MemoryMonitor.getInstance when no language-server connection runs;
 * its stop and cleanup hooks do nothing.
 */
package ro.evvono.dvt.memorymonitor;

public class BatchMemoryMonitor extends MemoryMonitor {
	private final static BatchMemoryMonitor INSTANCE = new BatchMemoryMonitor();

	protected BatchMemoryMonitor() {
	}

	public static BatchMemoryMonitor getInstance() {
		return INSTANCE;
	}

	@Override
	protected void onMonitorStop() {
	}

	@Override
	protected void cleanup() {
	}
}
