package ro.evvono.dvt.memorymonitor;

import java.io.File;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.ListenerNotFoundException;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.interpreter.console.XConsoleRegistry;
import ro.evvono.dvt.model.BuildState;
import ro.evvono.dvt.model.BuildStateProvider;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.reportissue.DVTHeapHistogramCollector;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;

public abstract class AMemoryMonitorCommon {

	protected AtomicBoolean collecting = new AtomicBoolean(false);
	protected AtomicBoolean running = new AtomicBoolean(false);
	protected String projectName;
	protected boolean enabled = true;
	protected MemoryMonitorState state = MemoryMonitorState.NONE;
	protected Object lock = new Object();
	protected MemoryMonitoringType monitoringType;

	private boolean loggingEnabled;
	private boolean heapHistogramEnabled;
	private boolean fromBuildConfig;
	private boolean fromDebugParams;
	private long windowStartTime;
	private long startTime;
	private long windowDuration;
	private long gcTime;
	private long warningThreshold;
	private double forceStopPercentage;
	private double forceStopThreshold;
	private boolean ignoreWarning;
	private MemoryMonitorDebugParametersWrapper debugParameters;
	private File logFile;
	private IntrpDebugTarget debugTarget;

	private int startDelay = 30000;
	private int windowPercentage = 10;
	private int gcPercentage = 50;
	private int warningPercentage = 90;
	private int freeMemoryPercent;

	/**
	 * Evaluated once per instance while fields initialize; a disabled monitor never builds its
	 * job, so monitorJob stays null.
	 */
	private boolean disabled = isDisabled();

	private Timer startTimer;
	private Job monitorJob;

	private long[] lastGcTimes;

	private NotificationListener[] gcListeners;

	long additionalMemory;

	protected AMemoryMonitorCommon() {
		if (disabled) {
			return;
		}

		monitorJob = new Job("DVT Memory Monitor") {

			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					// Build runs outside tests wait startDelay before listening, so the heap
					// growth at build start does not trigger the monitor early.
					if (MemoryMonitoringType.BUILD.equals(monitoringType) && !TestHelper.isPluginPathSet()
							&& !ignoreWarning) {
						startTimer = new Timer();
						startTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								registerGcListeners();
							}
						}, startDelay);
					} else {
						registerGcListeners();
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
				// Failures are only logged; the job always reports OK so a monitor fault never
				// fails the monitored operation.
				return Status.OK_STATUS;
			}
		};

		// A system job at short priority stays out of the user's progress views.
		monitorJob.setSystem(true);
		monitorJob.setPriority(Job.SHORT);
	}

	protected boolean shouldMonitor(MemoryMonitoringType type) {
		return MemoryMonitoringType.BUILD.equals(type) || isRuntimeType();
	}

	private boolean isDisabled() {
		// The monitor relies on G1 collector names and default heap sizing, so any other collector
		// or GC tuning switches it off.
		if (hasNonG1Collector())
			return true;
		// isUnsupportedJavaVersion returns true for versions in the supported list, so the
		// negation disables on any version not listed.
		if (!isUnsupportedJavaVersion())
			return true;
		if (hasUnsupportedJvmArgs())
			return true;
		return false;
	}

	private boolean hasNonG1Collector() {
		final List<GarbageCollectorMXBean> garbageCollectorMXBeans = ManagementFactory.getGarbageCollectorMXBeans();

		if (garbageCollectorMXBeans == null) {
			return true;
		}

		for (GarbageCollectorMXBean bean : garbageCollectorMXBeans) {
			if (bean == null)
				return true;

			final String name = bean.getName();
			if (name == null)
				return true;

			// Every collector bean must be a G1 one; a single other bean disables the monitor.
			if (!name.contains("G1")) {
				return true;
			}
		}

		return false;
	}

	private boolean isUnsupportedJavaVersion() {
		final String property = System.getProperty("java.version");

		// With no java.version property the version counts as unsupported and the monitor is
		// disabled.
		if (property == null)
			return false;
		for (final String version : MemoryMonitorConstants.SUPPORTED_JAVA_VERSIONS) {
			if (property.startsWith(version)) {
				return true;
			}
		}
		return false;
	}

	private boolean hasUnsupportedJvmArgs() {
		final RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();

		if (runtimeMXBean == null)
			return true;

		for (final String arg : runtimeMXBean.getInputArguments()) {
			if (isGcTuningArg(arg)) {
				return true;
			}
		}
		return false;
	}

	private boolean isGcTuningArg(final String arg) {
		// Any G1 tuning flag or heap free ratio setting disables the monitor as well as selecting
		// another collector.
		return isNonG1GcFlag(arg)
				|| arg.startsWith("-XX:G1")
				|| arg.contains("HeapFreeRatio");
	}

	private boolean isNonG1GcFlag(final String arg) {
		return arg.startsWith("-XX:+Use")
				&& arg.endsWith("GC")
				&& !arg.contains("G1");
	}

	private void registerGcListeners() {
		try {
			// A stop issued before the delayed registration ran leaves running false, so no
			// listeners are attached.
			if (!running.get())
				return;
			windowStartTime = System.currentTimeMillis();
			List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
			// Arrays are sized to the bean list; stop walks the same list in the same order to
			// remove each listener.
			gcListeners = new NotificationListener[gcBeans.size()];
			lastGcTimes = new long[gcBeans.size()];

			int index = 0;
			for (final GarbageCollectorMXBean bean : gcBeans) {
				lastGcTimes[index] = bean.getCollectionTime();
				final NotificationEmitter emitter = (NotificationEmitter) bean;
				gcListeners[index] = (notification, object) -> onGcNotification(bean);
				emitter.addNotificationListener(gcListeners[index], null, null);
				index++;
			}

			// collecting is set only after every listener is attached; stop uses it to decide
			// whether there is anything to remove.
			collecting.set(true);
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	protected boolean canStart(final MemoryMonitoringType type, final String project) {
		if (isSkipped()) {
			return false;
		}

		// Listeners still registered mean a session is active, so a second start is refused until
		// stop clears them.
		if (gcListeners != null) {
			return false;
		}

		if (MemoryMonitoringType.BUILD.equals(type)) {
			// For builds, enabled is re-read from the project build configuration on each start;
			// other types keep the last value.
			enabled = !BuildConfigManager.isMemoryMonitorDisabled(Utils.getBatchProjectFor(project));
		}
		if (!enabled) {
			return false;
		}
		return true;
	}

	public void start(final MemoryMonitoringType type, final String project) {
		try {
			if (!canStart(type, project)) {
				return;
			}

			initialize(type, project);

			if (loggingEnabled) {
				createLogFile();
			}

			running.set(true);

			monitorJob.schedule();
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void startWithTarget(final MemoryMonitoringType type, final String project,
			final IntrpDebugTarget debugTarget) {
		this.debugTarget = debugTarget;
		start(type, project);
	}

	private void initialize(final MemoryMonitoringType type, final String project) {
		monitoringType = type;
		// Force-stop defaults are applied here only for non-build types that have no build config
		// or debug override.
		projectName = resolveProjectName(project);

		if (MemoryMonitoringType.BUILD.equals(type)) {
			loadBuildConfig();
		} else if (!fromBuildConfig && !fromDebugParams){
			forceStopPercentage = isRuntimeType() ? 99.99 : 99.99;
		}

		if (shouldMonitor(type)) {
			state = MemoryMonitorState.STARTED;
		} else {
			state = MemoryMonitorState.WARNING.equals(state) ? MemoryMonitorState.WARNING : MemoryMonitorState.STARTED;
		}

		startTime = System.currentTimeMillis();
		gcTime = 0;
		// Thresholds are in MB: with 8192MB max heap and 90% warning, the warning fires below
		// 819MB available.
		freeMemoryPercent = 100 - warningPercentage;
		warningThreshold = MemoryMonitorConstants.MAX_HEAP_MB * freeMemoryPercent / 100;
		// The default 99.99% stops only below about 0.8MB free of an 8192MB heap; 90% stops below
		// 819.2MB.
		forceStopThreshold = MemoryMonitorConstants.MAX_HEAP_MB * (100 - forceStopPercentage) / 100;
	}

	private boolean isRuntimeType() {
		return MemoryMonitoringType.RUNTIME_ELAB.equals(monitoringType)
				|| MemoryMonitoringType.XSIM.equals(monitoringType);
	}

	private void loadBuildConfig() {
		final IProject project = Utils.getBatchProjectFor(projectName);
		fromBuildConfig = BuildConfigManager.isMemoryMonitorForceStopMode(project);
		heapHistogramEnabled = BuildConfigManager.isMemoryMonitorHeapHistogramEnabled(project);
		loggingEnabled = BuildConfigManager.isMemoryMonitorLoggingEnabled(project);

		if (fromBuildConfig) {
			// The force stop mode from the build configuration turns warnings off and uses only
			// the debug force-stop value, or 90%.
			ignoreWarning = true;
			if (debugParameters != null && debugParameters.getForceStopPercentage() != null) {
				forceStopPercentage = debugParameters.getForceStopPercentage();
			} else {
				forceStopPercentage = 90.0;
			}
			// Debug parameters apply to one start only and are dropped once read.
			debugParameters = null;
		} else {
			// Defaults are restored first so values from an earlier session do not carry over when
			// parameters are absent.
			setDefaults();
			if (debugParameters != null) {
				applyDebugParameters();
				debugParameters = null;
			}
		}
	}

	private void applyDebugParameters() {
		if (debugParameters.getStartDelay() != null) {
			startDelay = debugParameters.getStartDelay();
		}
		if (debugParameters.getGcPercentage() != null) {
			gcPercentage = debugParameters.getGcPercentage();
		}
		if (debugParameters.getWarningPercentage() != null) {
			warningPercentage = debugParameters.getWarningPercentage();
		}
		if (debugParameters.getWindowPercentage() != null) {
			windowPercentage = debugParameters.getWindowPercentage();
		}
		ignoreWarning = debugParameters.isIgnoreWarning();
		if (debugParameters.getForceStopPercentage() != null) {
			fromDebugParams = true;
			forceStopPercentage = debugParameters.getForceStopPercentage();
		} else {
			fromDebugParams = false;
			forceStopPercentage = 99.99;
		}
	}

	private void setDefaults() {
		startDelay = 30000;
		gcPercentage = 50;
		warningPercentage = 90;
		windowPercentage = 10;
		forceStopPercentage = 99.99;
		ignoreWarning = false;
		fromDebugParams = false;
	}

	private void createLogFile() {
		try {
			final String folder = DVTHeapHistogramCollector.getOutputFolder("memory_monitor");
			logFile = new File(folder,
					"dvt_memory_monitor_" + System.currentTimeMillis() + ".log");
			log("Process type: " + monitoringType + " on project " + projectName);
			log("Force stop percentage: " + forceStopPercentage + ", ignore warning: " + ignoreWarning);
			if (!ignoreWarning) {
				log("Start delay: " + startDelay + "ms, window duration percentage: " + windowPercentage
						+ "%, time in gc percentage: " + gcPercentage + "%, warning percentage: "
						+ warningPercentage + "%");
			}
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void stop() {
		try {
			if (isSkipped() || !enabled) {
				return;
			}

			if (startTimer != null) {
				startTimer.cancel();
				startTimer = null;
			}
			// running is cleared before the collecting check so a pending registration sees the
			// stop and does nothing.
			running.set(false);
			if (!collecting.get()) {
				return;
			}
			collecting.set(false);

			cleanup();

			reportBuildStatus();

			if (heapHistogramEnabled) {
				DVTHeapHistogramCollector.getInstance().clearHistograms();
			}

			if (gcListeners == null) {
				return;
			}

			final List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
			int index = 0;
			for (final GarbageCollectorMXBean gcBean : gcBeans) {
				final NotificationEmitter emitter = (NotificationEmitter) gcBean;
				if (gcListeners[index] == null) {
					continue;
				}
				try {
					emitter.removeNotificationListener(gcListeners[index]);
					gcListeners[index] = null;
					// The index moves only after a removal; a listener that was not found is
					// logged and the same slot is tried with the next bean.
					index++;
				} catch (final ListenerNotFoundException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
			gcListeners = null;

			// reset runs only when listeners were present; an early return above leaves project
			// name and reservations in place.
			reset();

			if (!loggingEnabled) {
				return;
			}
			log("Debug finished");
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void reset() {
		lastGcTimes = null;
		debugTarget = null;
		projectName = "unknown";
		additionalMemory = 0l;
	}

	private void log(final String content) {
		if (!loggingEnabled || logFile == null) {
			return;
		}
		try {
			DVTFileUtils.getInstance().writeToFile(logFile,
					new Timestamp(System.currentTimeMillis()) + "\t\t"
							+ content + "\n", true);
		} catch (final Exception e) {
			// Ignore exception
		}
	}

	private void collectHistogram() {
		if (!heapHistogramEnabled) {
			return;
		}
		DVTHeapHistogramCollector.getInstance()
				.collectHistogram("memory_monitor", true);
		DVTHeapHistogramCollector.getInstance().dumpHistograms();
	}

	public void recordAllocation(final int tcSize, final int tcNum) {
		// Each reservation adds its payload plus 56 bytes: 100 entries of 1000 bytes add 100056
		// bytes.
		additionalMemory += (long) tcSize * tcNum
				+ 56L;

		// Reserved memory is taken off the max heap before the warning percentage is applied,
		// which raises the warning point as reservations grow.
		warningThreshold = (MemoryMonitorConstants.MAX_HEAP_MB - DVTUtilsCommon.INSTANCE.convertByteToMb(additionalMemory))
				* freeMemoryPercent / 100;
	}

	private void onGcNotification(final GarbageCollectorMXBean gcBean) {
		if (gcBean == null || lastGcTimes == null) {
			return;
		}

		final String gcName = gcBean.getName();
		if (gcName == null || gcName.isEmpty()) {
			return;
		}

		// the young generation collector uses slot 0, any other collector slot 1
		int gcIndex = gcName.contains("Young") ? 0 : 1;

		// Collection time is cumulative per bean, so the delta since the last notification is the
		// time this collection added.
		long gcDuration = gcBean.getCollectionTime() - lastGcTimes[gcIndex];

		lastGcTimes[gcIndex] = gcBean.getCollectionTime();

		long totalMem = DVTUtilsCommon.INSTANCE.convertByteToMb(Runtime.getRuntime().totalMemory());
		long freeMem = DVTUtilsCommon.INSTANCE.convertByteToMb(Runtime.getRuntime().freeMemory());

		// Free heap counting memory not yet committed: with a max heap of 8192MB, 6000MB committed
		// and 1000MB free in it, 3192MB is still available.
		long emptyMem = MemoryMonitorConstants.MAX_HEAP_MB - totalMem + freeMem;

		if (MemoryMonitorState.WARNING.equals(state)) {
			checkGcWindow(gcDuration, emptyMem);
		}

		if (MemoryMonitorState.STARTED.equals(state)) {
			if (warningThreshold > emptyMem && !ignoreWarning) {
				raiseWarning(emptyMem);
			}
		}

		// The force stop runs in any state but ERROR, so a run already past the warning can still
		// be stopped, and only once.
		if (forceStopThreshold > emptyMem
				|| DVTUtilsCommon.INSTANCE.convertByteToMb(additionalMemory) >= emptyMem) {
			if (!MemoryMonitorState.ERROR.equals(state)) {
				stopWithError("Operation was forced stop", emptyMem);
			}
		}
	}

	private void checkGcWindow(final long gcDuration, final long emptyMem) {
		final double memPercent = 100.0 - emptyMem * 100.0 / MemoryMonitorConstants.MAX_HEAP_MB;
		final DecimalFormat dc = new DecimalFormat("#0.00");
		String message = "Memory percent: " + dc.format(memPercent) + "%, Empty Memory "
				+ emptyMem + "MB";
		if (MemoryMonitoringType.LINT.equals(monitoringType)) {
			message += ", Memory for lint report "
					+ DVTUtilsCommon.INSTANCE.convertByteToMb(additionalMemory) + "MB";
		}
		log(message);
		// GC time keeps accumulating until the window has elapsed, then is compared against it.
		gcTime += gcDuration;
		long actualWindowDuration = System.currentTimeMillis() - windowStartTime;
		if (actualWindowDuration >= windowDuration) {
			// log the allowed window size,the actual one and the GC time
			log("Monitor window duration: " + windowDuration + ", actual window duration: "
					+ actualWindowDuration + ", time spent in GC: " + gcTime + ", "
					+ (windowDuration != 0 ? gcTime * 100 / windowDuration : 0) + "%");
			// The stop fires only when GC took more than gcPercentage of the window, e.g. 6000ms
			// of GC in a 10000ms window at 50% gives 60%; a zero-length window never stops.
			if (windowDuration != 0 && gcTime * 100 / windowDuration > gcPercentage
					&& allowsStop(emptyMem)) {
				stopWithError("Operation was stopped by the memory monitor under normal conditions", emptyMem);
			}
			// GC time and the window start are reset whether or not a stop was raised, so each
			// window is judged on its own.
			gcTime = 0;
			windowStartTime = System.currentTimeMillis();
			// The next window is a percentage of the elapsed run time, capped at 20 seconds: after
			// 120 seconds at 10% it lasts 12 seconds, after 300 seconds it is 20000ms instead of
			// 30000ms.
			windowDuration = Math.min(
					(windowStartTime - startTime) * windowPercentage / 100,
					20000L);
		}
	}

	/**
	 * If the actual process is runtime, we check if the memory actually used by elab is smaller than a threshold
	 * 
	 * @param emptyMem the memory available at the time of the GC notification
	 * @return true if the gc can trigger normal conditions stop, false otherwise
	 */
	private boolean allowsStop(final long emptyMem) {
		// Runtime types stop under normal conditions only when available memory has fallen below
		// the runtime free memory threshold.
		return !(isRuntimeType() && MemoryMonitorConstants.RUNTIME_FREE_MEMORY_THRESHOLD_MB <= emptyMem);
	}

	protected void raiseWarning(final long emptyMem) {
		try {
			synchronized (lock) {
				// The state change and notifyAll happen under the shared lock so threads waiting
				// on getLock() see WARNING when they wake.
				state = MemoryMonitorState.WARNING;
				lock.notifyAll();
			}
			double memPercent = 100.0 - emptyMem * 100.0 / MemoryMonitorConstants.MAX_HEAP_MB;
			DecimalFormat dc = new DecimalFormat("#0.00");
			log("A warning was raised Memory percent: " + dc.format(memPercent) + "%");
			// A fresh GC window starts from the moment of the warning, so only GC time after it is
			// judged against gcPercentage.
			resetWindow();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void resetWindow() {
		windowStartTime = System.currentTimeMillis();
		// Unlike the rollover in checkGcWindow, this first window has no 20-second cap; 60 seconds
		// into the run at 10% it is 6000ms.
		windowDuration = (windowStartTime - startTime) * windowPercentage / 100;
		gcTime = 0;
	}

	protected void stopWithError(final String message, final long emptyMem) {
		try {
			// ERROR is set before reporting so the console message picks the error wording and
			// later notifications do not stop again.
			state = MemoryMonitorState.ERROR;
			double memPercent = 100.0 - emptyMem * 100.0 / MemoryMonitorConstants.MAX_HEAP_MB;
			DecimalFormat dc = new DecimalFormat("#0.00");
			log(message + " Memory percent: " + dc.format(memPercent) + "%");
			reportState();
			collectHistogram();
			// Only runtime elaboration and run-all sessions hold a debug target to end; it is
			// cleared so it is terminated at most once.
			if (isRuntimeType() && debugTarget != null) {
				debugTarget.terminate();
				debugTarget = null;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	private void showConsoleMessage() {
		// The GUI documentation generation prints nothing to a console.
		if (monitoringType == MemoryMonitoringType.GEN_DOC_GUI) {
			return;
		}

		String consoleMessage = buildConsoleMessage();
		if (consoleMessage == null || consoleMessage.isEmpty()) {
			return;
		}

		switch (monitoringType) {
		case BUILD:
		case LINT:
		case GEN_DOC_BATCH:
			DVTBuildConsoleRegistry.getConsole(Utils.getBatchProjectFor(projectName)).printMessage(consoleMessage);
			break;
		case RUNTIME_ELAB:
			XConsoleRegistry.getConsole(Utils.getBatchProjectFor(projectName), false, false)
					.printMessage(consoleMessage);
			break;
		case XSIM:
			XConsoleRegistry.getConsole(Utils.getBatchProjectFor(projectName), true, false)
					.printMessage(consoleMessage);
			break;
		}
	}

	protected String buildConsoleMessage() {
		String statusMessage = getStatusMessage();
		String message;
		if (MemoryMonitorState.WARNING.equals(state)) {
			message = MessageFormat.format(DVTBuildConsole.MEMORY_WARNING_MESSAGE, statusMessage);
		} else {
			message = MessageFormat.format(DVTBuildConsole.MEMORY_ERROR_MESSAGE, statusMessage);
		}
		return message;
	}

	protected String describeActivity() throws NullPointerException {
		if (!MemoryMonitorState.WARNING.equals(state) && !MemoryMonitorState.ERROR.equals(state)) {
			return "";
		}
		StringBuilder processNameBuilder = new StringBuilder();
		switch (monitoringType) {
		case BUILD: {
			processNameBuilder.append("Build");
			break;
		}
		case LINT: {
			processNameBuilder.append("Lint");
			break;
		}
		case GEN_DOC_GUI: {
			processNameBuilder.append("HTML Documentation Generation");
			break;
		}
		case RUNTIME_ELAB: {
			processNameBuilder.append("UVM Runtime Elaboration");
			break;
		}
		case XSIM: {
			processNameBuilder.append("DVT Run All");
			break;
		}
		default:
			return "";
		}

		processNameBuilder.append(" ").append(MemoryMonitorState.WARNING.equals(state)
				? "performance will improve if you restart the tool with an increased heap memory size."
				: "stopped because the tool has run out of memory,");
		if (MemoryMonitorState.ERROR.equals(state)) {
			processNameBuilder.append(" ").append("restart with").append(" ").append(getRecommendedHeap()).append(".");
		}

		return processNameBuilder.toString();
	}

	protected String getStatusMessage() {
		try {
			if (!MemoryMonitorState.WARNING.equals(state) && !MemoryMonitorState.ERROR.equals(state)) {
				return "";
			}
			String runnerName;
			String processName;

			switch (monitoringType) {
			case BUILD:
				runnerName = "dvt.sh";
				processName = "Build";
				break;
			case LINT:
				runnerName = "verissimo.sh";
				processName = "Lint";
				break;
			case GEN_DOC_GUI:
			case GEN_DOC_BATCH:
				runnerName = "specador.sh";
				processName = "HTML Documentation Generation";
				break;
			case RUNTIME_ELAB:
				runnerName = "dvt.sh";
				processName = "UVM Runtime Elaboration";
				break;
			case XSIM:
				runnerName = "dvt.sh";
				processName = "DVT Run All";
				break;
			default:
				return "";
			}

			String recommendedHeapMemory = getRecommendedHeap();

			if (MemoryMonitorState.WARNING.equals(state)) {
				return MessageFormat.format(MemoryMonitorConstants.WARNING_MESSAGE_FORMAT, processName, projectName,
						runnerName, recommendedHeapMemory);
			} else {
				return MessageFormat.format(MemoryMonitorConstants.ERROR_MESSAGE_FORMAT, processName, projectName,
						recommendedHeapMemory, runnerName, recommendedHeapMemory,
						getForcedStopNote());
			}
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	protected String getForcedStopNote() {
		if (fromBuildConfig) {
			return MemoryMonitorConstants.BUILD_CONFIG_FORCE_STOP_NOTE + forceStopPercentage + "%!";
		} else if (fromDebugParams) {
			return MemoryMonitorConstants.DEBUG_FORCE_STOP_NOTE + forceStopPercentage + "%!";
		}
		return "";
	}

	protected String getRecommendedHeap() {
		try {
			final double currentHeap = DVTUtilsCommon.INSTANCE.convertMbToGb(MemoryMonitorConstants.MAX_HEAP_MB);
			double recommendedHeapMemory;
			if (BuildState.PARSING.equals(BuildStateProvider.getInstance().getBuildState())) {
				recommendedHeapMemory = currentHeap * 2.0;
			} else {
				recommendedHeapMemory = currentHeap * 1.5;
			}
			// Crossing 32GB adds 16GB: a 24GB heap parsing gives 48GB, becoming 64GB; 16GB not
			// parsing gives 24GB.
			if (currentHeap < 32 && recommendedHeapMemory >= 32) {
				recommendedHeapMemory = recommendedHeapMemory - 32 + 48;
			}
			final DecimalFormat dc = new DecimalFormat("#0");
			return dc.format(Math.ceil(recommendedHeapMemory)) + "G";
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		}
	}

	protected void reportState() {
		try {
			showConsoleMessage();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public MemoryMonitorState getState() {
		// A monitor disabled by the build configuration always reports NONE, whatever state was
		// reached.
		if (!enabled) {
			return MemoryMonitorState.NONE;
		}
		return state;
	}

	public Object getLock() {
		return lock;
	}

	public MemoryMonitoringType getMonitoringType() {
		return monitoringType;
	}

	public void setDebugParameters(final Integer startDelay, final Integer gcPercentage,
			final Integer warningPercentage,
			final Integer windowPercentage, final Double forceStopPercentage,
			final boolean ignoreWarning) {
		debugParameters = new MemoryMonitorDebugParametersWrapper(startDelay, gcPercentage, warningPercentage,
				windowPercentage, forceStopPercentage, ignoreWarning);
	}

	// customized implementations from the subclasses

	/**
	 * Custom implementation in the subclass
	 */
	protected abstract String resolveProjectName(final String project);

	/**
	 * Custom implementation in the subclass
	 */
	protected abstract void cleanup();

	protected boolean isSkipped() {
		return TestHelper.isUsingMemoryMonitor() || disabled;
	}

	protected void reportBuildStatus() {
		// Only builds that left STARTED print to the status console, using the warning or error
		// wording chosen by state.
		if (monitoringType == MemoryMonitoringType.BUILD && !MemoryMonitorState.STARTED.equals(state)) {
			DVTBuildConsoleRegistry.getConsole(Utils.getBatchProjectFor(projectName)).getStatusConsole()
					.printMessage(buildConsoleMessage());
		}
	}
}
