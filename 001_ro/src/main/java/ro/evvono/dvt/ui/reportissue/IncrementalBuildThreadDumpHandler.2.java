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

	static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("u-MM-dd_HH-mm-ss.SSS");
	private static final float sizeLimitMb = 2;
	private DVTIncrementalThreadDumpCollectorDelegate fIncrementalThreadDumpDelegate;
	private IncrementalDeltaFilesCallback changedFilesCallback;
	private IncrementalDeltaInfoCallback deltaInfoCallback;
	private String location;
	private boolean isRunning;

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Does nothing if any collector session is already running, so a general session is never
	 * hijacked.
	 */
	public void createSession(RfMixedLangProject mixedProject) {
		if (DVTThreadDumpCollector.isRunning())
			return;

		LocalDateTime now = LocalDateTime.now();

		location = ThreadDumpCollectorConstants.getDumpDirectory() + File.separator + ThreadDumpCollectorConstants.incrementalLabel;

		IncrementalProfilingWrapper incrementalProfiling = BuildConfigManager
		        .getIncrementalProfiling(LSManager.INSTANCE.getIProject());
		// A missing or dummy profiling configuration means no session, and isRunning stays false.
		if (incrementalProfiling == null)
			return;

		if (incrementalProfiling.isDummy())
			return;

		fIncrementalThreadDumpDelegate = new DVTIncrementalThreadDumpCollectorDelegate(now, location);

		changedFilesCallback = IncrementalInfoCallbackFactory.INSTANCE.createChangedFilesCallback(mixedProject);
		deltaInfoCallback = IncrementalInfoCallbackFactory.INSTANCE.createDeltaInfoCallback(mixedProject);

		// The start() result is ignored, so isRunning becomes true even if scheduling failed.
		DVTThreadDumpCollector.with().setPrefix(ThreadDumpCollectorConstants.incrementalLabel)
		        .setFileName(now.format(DATE_TIME_FORMATTER)).setInterval(incrementalProfiling.getPeriod())
		        .setSubDirectory(ThreadDumpCollectorConstants.incrementalLabel)
		        .setDelay(incrementalProfiling.getDelayTime()).setSizeLimitMb(sizeLimitMb).start();

		isRunning = true;
	}

	public void destroySession() {
		try {
			if (!isRunning)
				return;

			// Don't destroy session if not successfully stopped
			if (DVTThreadDumpCollector.stop().isEmpty())
				return;

			isRunning = false;

			// Delta data is read after the dump is stopped, so it reflects the finished build.
			Set<DeltaFileWrapper> changedFiles = null;
			if (changedFilesCallback != null)
				changedFiles = changedFilesCallback.getDeltaFiles();

			String deltaInfo = null;
			if (deltaInfoCallback != null)
				deltaInfo = deltaInfoCallback.getDeltaInfo();

			if (fIncrementalThreadDumpDelegate == null)
				return;

			fIncrementalThreadDumpDelegate.saveSessionInfo(changedFiles, deltaInfo, location);

			fIncrementalThreadDumpDelegate = null;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}


}
