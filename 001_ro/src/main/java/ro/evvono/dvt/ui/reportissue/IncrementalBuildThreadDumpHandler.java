/*
 * Wraps an incremental build in a thread-dump session. createSession starts collection when no
 * collection is running and the language server's project has incremental profiling configured.
 * destroySession stops it and hands the changed files and delta info to a delegate. The enum
 * singleton keeps the delegate, both callbacks, the output location and a running flag between the
 * two calls, so createSession must come before destroySession.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IncrementalProfilingWrapper;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.model.reflection.DeltaFileWrapper;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum IncrementalBuildThreadDumpHandler {
	INSTANCE;

	final static DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern(ThreadDumpCollectorConstantsCommon.timestampPattern);

	/**
	 * Passed on as the size limit, so collection stops once the dump reaches 2 whole MB, measured
	 * every fifth sample.
	 */
	private final static float defaultMinSizeMb = 2;
	private DVTIncrementalThreadDumpCollectorDelegate fIncrementalThreadDumpDelegate;
	private IncrementalDeltaFilesCallback changedFilesCallback;
	private IncrementalDeltaInfoCallback deltaInfoCallback;
	private boolean isRunning;
	private String location;

	public boolean isRunning() {
		return isRunning;
	}

	public void createSession(RfMixedLangProject project) {
		// don't start a new thread dump if one is already running
		if (DVTThreadDumpCollector.isRunning()) {
			return;
		}

		LocalDateTime now = LocalDateTime.now();

		// Resolves to <profiling dir>/incremental, matching the sub-directory given to the builder
		// below.
		location = ThreadDumpCollectorConstants.getProfilingDir() + File.separator + ThreadDumpCollectorConstantsCommon.incrementalLabel;

		// collect only if incremental profiling is configured for the project
		IncrementalProfilingWrapper buildConfig = BuildConfigManager.getIncrementalProfilingWrapper(LSManager.INSTANCE.getIProject());
		// The config comes from the language server's current project, while the callbacks are
		// built from the project argument.
		if (buildConfig != null && !buildConfig.isDummy()) {
			fIncrementalThreadDumpDelegate = new DVTIncrementalThreadDumpCollectorDelegate(now, location);
			changedFilesCallback = IncrementalInfoCallbackFactory.INSTANCE.createChangedFilesCallback(project);
			deltaInfoCallback = IncrementalInfoCallbackFactory.INSTANCE.createDeltaInfoCallback(project);
			// Produces the file "[<ls id>.]incremental.<timestamp>" in the incremental
			// sub-directory; the dump suffix is added on first write.
			DVTThreadDumpCollector.with().setPrefix(ThreadDumpCollectorConstantsCommon.incrementalLabel)
					.setFileName(now.format(DATE_TIME_FORMATTER)).setPeriodMs(buildConfig.getPeriod())
					.setSubDirectory(ThreadDumpCollectorConstantsCommon.incrementalLabel).setDelayMs(buildConfig.getDelayTime())
					.setMinSizeMb(defaultMinSizeMb).start2();
			// Set whether or not start2 succeeded.
			isRunning = true;
		}
	}

	public void destroySession() {
		try {
			if (!isRunning) {
				return;
			}
			// stop the session
			if (DVTThreadDumpCollector.stop().isEmpty()) {
				return;
			}
			isRunning = false;
			Set<DeltaFileWrapper> filesChanged = null;
			if (changedFilesCallback != null) {
				filesChanged = changedFilesCallback.getDeltaFiles();
			}
			String deltaInfo = null;
			if (deltaInfoCallback != null) {
				deltaInfo = deltaInfoCallback.getDeltaInfo();
			}
			if (fIncrementalThreadDumpDelegate == null) {
				return;
			}
			// Either argument may be null when its callback is absent.
			fIncrementalThreadDumpDelegate.collectDump(filesChanged, deltaInfo, location);
			fIncrementalThreadDumpDelegate = null;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
}
