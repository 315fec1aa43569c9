/*
 * Picks the monitor for the current mode by whether the language-server connection is running, and
 * adapts the shared monitoring base: a regression check runs before monitoring starts, a
 * placeholder project name is mapped to the open project's name, and warnings also go to the
 * console, with any failure logged rather than thrown.
 */
package ro.evvono.dvt.memorymonitor;

import ro.evvono.dvt.ls.LSConnectionManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.memorymonitor.LSMemoryMonitor;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.MemoryMonitorTestUtilsBatch;

public abstract class MemoryMonitor extends AMemoryMonitorCommon {

	protected static final String batchProjectName = "BATCH_PROJECT";

	private final String regressionEnvVar = "MEM_MONITOR_REGRESSION";

	/** The heap limit in MB that the monitor measures against, as shown in its messages. */
	protected final long memoryLimit = MemoryMonitorConstants.maxHeapMb;

	@Override
	public void startMonitoring(MemoryMonitoringType type, String projectName) {
		// Only the variable's presence matters; its value is never read.
		if (System.getenv(regressionEnvVar) != null) {
			MemoryMonitorTestUtilsBatch.checkMonitorResult(type);
		}
		super.startMonitoring(type, projectName);
	}

	public static MemoryMonitor getInstance() {
		if (LSConnectionManager.INSTANCE.isRunning().get()) {
			return LSMemoryMonitor.getInstance();
		} else {
			return BatchMemoryMonitor.getInstance();
		}
	}

	@Override
	protected String resolveProjectName(String projectName) {
		// A null projectName would throw here before any lookup.
		if (projectName.equals(batchProjectName)) {
			return LSUtils.INSTANCE.getProjectName(
					RfMixedLangManager.getInstance().getProject().getLocation().toOSString());
		}
		return projectName;
	}

	@Override
	protected void raiseWarning(long emptyMb) {
		try {
			super.raiseWarning(emptyMb);
			reportToConsole();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
