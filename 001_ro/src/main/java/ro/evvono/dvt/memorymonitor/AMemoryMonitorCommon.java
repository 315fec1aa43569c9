/*
 * Watches JVM heap use through garbage-collection notifications while a build, lint, documentation
 * or runtime operation runs. It raises a warning when free heap drops below a threshold, and
 * forces a stop when free heap drops further or when collection time fills too much of a time
 * window. A start call checks whether monitoring may run, sets thresholds from project settings or
 * pending debug parameters, and schedules a job that adds a listener to each collector bean, for
 * builds possibly after a delay. Each notification computes free heap and moves state from STARTED
 * to WARNING to ERROR; on error a console message with a recommended heap size is posted, and for
 * runtime types a debug target may be terminated. A stop call cancels pending registration,
 * removes the listeners, reports and clears per-run state. startMonitoring/stopMonitoring and
 * start/stop are parallel entry points sharing these fields.
 */
package ro.evvono.dvt.memorymonitor;

import java.io.File;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Iterator;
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

/**
 * Subclasses supply resolveProjectName, onMonitorStop and cleanup; everything else, including
 * listener registration and message building, lives here.
 */
public abstract class AMemoryMonitorCommon {

	/**
	 * Set to true only once registerGcListeners has attached its listeners, so the stop methods
	 * can tell whether there is anything to tear down.
	 */
	protected AtomicBoolean gcListenersActive = new AtomicBoolean(false);
	/**
	 * True from a successful start until stop; registerGcListeners reads it so that a registration
	 * firing from the delay timer after a stop attaches nothing.
	 */
	protected AtomicBoolean monitoring = new AtomicBoolean(false);
	protected String projectName;
	/**
	 * Recomputed by canStart on every start; while false, getState reports NONE and both stop
	 * methods return at once.
	 */
	protected boolean enabled = true;
	/**
	 * Moves STARTED to WARNING to ERROR within a run; configure decides whether an earlier WARNING
	 * carries over into the next run.
	 */
	protected MemoryMonitorState state = MemoryMonitorState.NONE;
	/**
	 * raiseWarning notifies on this object after changing state, so threads waiting on
	 * getStateLock are woken.
	 */
	protected Object stateLock = new Object();
	protected MemoryMonitoringType monitoringType;

	private boolean loggingEnabled;
	private boolean heapHistogramEnabled;
	private boolean forceStopFromConfig;
	private boolean forceStopFromDebug;
	private long windowStartTime;
	private long startTime;
	/**
	 * Length in milliseconds of the current GC-time window. It stays at zero until a warning calls
	 * resetWindow, and is then derived from the time elapsed since startTime.
	 */
	private long windowDuration;
	/**
	 * Collection milliseconds summed since windowStartTime; compared against windowDuration in
	 * checkGcWindow.
	 */
	private long gcTimeInWindow;
	/**
	 * Free-heap level in MB below which a warning is raised; addAllocation and recordAllocation
	 * lower it as estimated extra memory grows.
	 */
	private long warningThreshold;
	private double forceStopPercent;
	/**
	 * Free-heap level in MB below which the operation is forced to stop, derived from
	 * forceStopPercent.
	 */
	private double forceStopThreshold;
	private boolean ignoreWarning;
	private MemoryMonitorDebugParametersWrapper debugParameters;
	private File logFile;
	private IntrpDebugTarget debugTarget;
	/**
	 * Delay in milliseconds before GC listeners are registered for a delayed build run.
	 */
	private int startDelay = 30000;
	private int windowDurationPercent = 10;
	private int gcTimePercent = 50;
	private int warningPercent = MemoryMonitorConstants.defaultWarningPercent;
	private int warningRangePercent;
	/**
	 * Evaluated by the field initializer, which runs before the constructor body, so the
	 * constructor can already skip creating the job.
	 */
	private boolean monitorDisabled = isDisabledByEnvironment();
	private Timer startTimer;
	private Job monitorJob;
	/**
	 * Cumulative collection time per slot as of the last notification, used to get the time spent
	 * in each new collection.
	 */
	private long[] lastGcTimes;
	private NotificationListener[] gcListeners;
	/**
	 * Estimated bytes still to be allocated by the running operation; added to by addAllocation
	 * and zeroed by clearState.
	 */
	long estimatedMemoryBytes;

	/**
	 * When the environment disables monitoring, monitorJob stays null; no start path reaches
	 * schedule() then, because canStart fails through shouldSkip.
	 */
	protected AMemoryMonitorCommon() {
		if (monitorDisabled) {
			return;
		}

		monitorJob = new Job("DVT Memory Monitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Builds without a plugin path and with warnings enabled register listeners
					// only after startDelay, so collections during the first part of the build are
					// not seen.
					if (MemoryMonitoringType.BUILD.equals(monitoringType) && !TestHelper.isPluginPathSet()
							&& !ignoreWarning) {
						// Kept in a field so a stop can cancel a registration that has not fired
						// yet.
						startTimer = new Timer();
						startTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								registerGcListeners();
							}
						}, startDelay);
						return Status.OK_STATUS;
					}
					// Other types, and builds that ignore warnings or have a plugin path set,
					// register at once.
					registerGcListeners();
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
				return Status.OK_STATUS;
			}
		};
		// A short-priority system job, so it is not listed as a user-visible operation.
		monitorJob.setSystem(true);
		monitorJob.setPriority(Job.SHORT);
	}

	/**
	 * The BUILD test uses the argument, while isRuntimeType reads the monitoringType field;
	 * configure sets that field before calling, so both refer to the same type there.
	 */
	protected boolean shouldMonitor(MemoryMonitoringType type) {
		if (MemoryMonitoringType.BUILD.equals(type)) {
			return true;
		}

		if (isRuntimeType()) {
			return true;
		}

		return false;
	}

	@SuppressWarnings("restriction")
	private boolean isDisabledByEnvironment() {
		if (isUsingNonG1Gc()) {
			return true;
		}

		if (!isSupportedJavaVersion()) {
			return true;
		}

		if (hasTunedJvmArgs()) {
			return true;
		}

		return false;
	}

	@SuppressWarnings({"restriction", "rawtypes"})
	private boolean isUsingNonG1Gc() {
		List garbageCollectorMXBeans = ManagementFactory.getGarbageCollectorMXBeans();
		if (garbageCollectorMXBeans == null) {
			return true;
		}
		for (Iterator iterator = garbageCollectorMXBeans.iterator(); iterator.hasNext(); ) {
			GarbageCollectorMXBean gc = (GarbageCollectorMXBean) iterator.next();
			if (gc == null) {
				return true;
			}
			String name = gc.getName();
			if (name == null) {
				return true;
			}
			if (!name.contains("G1")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Supported only when java.version starts with one of the prefixes in
	 * MemoryMonitorConstants.javaVersions; a missing property counts as unsupported.
	 */
	private boolean isSupportedJavaVersion() {
		String javaVersion = System.getProperty("java.version");
		if (javaVersion == null) {
			return false;
		}
		for (String prefix : MemoryMonitorConstants.javaVersions) {
			if (javaVersion.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("restriction")
	private boolean hasTunedJvmArgs() {
		RuntimeMXBean runtimeBean = ManagementFactory.getRuntimeMXBean();
		if (runtimeBean == null) {
			return true;
		}
		for (String arg : runtimeBean.getInputArguments()) {
			if (isGcTuningArg(arg)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For example, -XX:+UseParallelGC matches the non-G1 test, -XX:G1HeapRegionSize=... matches
	 * the G1 prefix, and -XX:MinHeapFreeRatio=... matches HeapFreeRatio, while -XX:+UseG1GC
	 * matches none of them.
	 */
	private boolean isGcTuningArg(String arg) {
		if (isNonG1GcArg(arg)) {
			return true;
		}
		if (arg.startsWith("-XX:G1")) {
			return true;
		}
		if (arg.contains("HeapFreeRatio")) {
			return true;
		}
		return false;
	}

	private boolean isNonG1GcArg(String arg) {
		return arg.startsWith("-XX:+Use") && arg.endsWith("GC") && !arg.contains("G1");
	}

	/**
	 * Runs from the job or the delay timer. It records each bean's current collection time as the
	 * baseline, then adds a listener per bean that forwards to onGarbageCollection.
	 */
	private void registerGcListeners() {
		try {
			if (!monitoring.get()) {
				return;
			}
			// Starts the timing window at registration; windowDuration only takes a nonzero length
			// once a warning resets the window.
			windowStartTime = System.currentTimeMillis();
			int index = 0;
			java.util.List<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans();
			// Both arrays are sized by the number of collector beans at registration time.
			gcListeners = new NotificationListener[beans.size()];
			lastGcTimes = new long[beans.size()];
			for (GarbageCollectorMXBean bean : beans) {
				lastGcTimes[index] = bean.getCollectionTime();
				NotificationEmitter emitter = (NotificationEmitter) bean;
				// The listener ignores the notification and handback and reads the bean's totals
				// directly in onGarbageCollection.
				gcListeners[index] = (notification, handback) -> onGarbageCollection(bean);
				emitter.addNotificationListener(gcListeners[index], null, null);
				index++;
			}
			gcListenersActive.set(true);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Refuses to start when monitoring is skipped or when listeners from an earlier run are still
	 * attached. For builds, the project's build configuration decides whether monitoring is
	 * enabled; other types are always enabled.
	 */
	protected boolean canStart(MemoryMonitoringType type, String projectName) {
		if (this.shouldSkip()) {
			return false;
		}

		if (this.gcListeners != null) {
			return false;
		}

		if (MemoryMonitoringType.BUILD.equals(type)) {
			this.enabled = !BuildConfigManager.isMemoryMonitorDisabled(Utils.getBatchProjectFor(projectName));
		} else {
			this.enabled = true;
		}

		if (this.enabled) {
			return true;
		}
		return false;
	}

	/**
	 * The order matters: configure must run before logStartSettings so the logged values are the
	 * ones in effect, and monitoring must be true before the job runs registerGcListeners.
	 */
	public void startMonitoring(MemoryMonitoringType type, String projectName) {
		try {
			if (!canStart(type, projectName)) {
				return;
			}

			configure(type, projectName);

			if (this.loggingEnabled) {
				logStartSettings();
			}

			this.monitoring.set(true);
			this.monitorJob.schedule();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Stores the debug target before starting, so forceStop can terminate it when a runtime-type
	 * run runs out of memory.
	 */
	public void register(MemoryMonitoringType type, String projectName, IntrpDebugTarget debugTarget) {
		this.debugTarget = debugTarget;
		this.startMonitoring(type, projectName);
	}

	/**
	 * Sets per-run fields and derives both thresholds. Builds load project settings, which may
	 * consume pending debug parameters; other types keep a force-stop percentage set earlier by
	 * config or debug parameters, and otherwise reset it to the default.
	 */
	private void configure(MemoryMonitoringType newType, String projectName) {
		this.monitoringType = newType;
		this.projectName = resolveProjectName(projectName);

		if (MemoryMonitoringType.BUILD.equals(newType)) {
			loadProjectSettings();
		} else if (!this.forceStopFromConfig && !this.forceStopFromDebug) {
			// reset the force stop percentage to default
			this.forceStopPercent = isRuntimeType() ? MemoryMonitorConstants.defaultStopPercent
					: MemoryMonitorConstants.defaultStopPercent;
		}

		// BUILD and runtime types always start fresh in STARTED.
		if (this.shouldMonitor(newType)) {
			this.state = MemoryMonitorState.STARTED;
		} else {
			// Lint and documentation runs keep an earlier WARNING; any other earlier state,
			// including ERROR, becomes STARTED.
			this.state = MemoryMonitorState.WARNING.equals(this.state) ? MemoryMonitorState.WARNING
					: MemoryMonitorState.STARTED;
		}
		this.startTime = System.currentTimeMillis();
		this.gcTimeInWindow = 0;
		// With a warning percentage of 90 and maxHeapMb of 4096, the range is 10 and the integer
		// warning threshold is 409 MB. A force-stop percentage of 90.0 gives a force-stop
		// threshold of 409.6 MB.
		this.warningRangePercent = 100 - this.warningPercent;
		this.warningThreshold = (MemoryMonitorConstants.maxHeapMb * warningRangePercent) / 100;
		this.forceStopThreshold = (MemoryMonitorConstants.maxHeapMb * (100 - this.forceStopPercent)) / 100;
	}

	private boolean isRuntimeType() {
		if (MemoryMonitoringType.RUNTIME_ELAB.equals(monitoringType) || MemoryMonitoringType.XSIM.equals(monitoringType)) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the force-stop, heap-histogram and logging switches from the batch project's build
	 * configuration. Pending debug parameters are used once and then cleared on both paths.
	 */
	private void loadProjectSettings() {
		IProject project = Utils.getBatchProjectFor(projectName);

		// start loading settings from project settings
		// has force stop
		forceStopFromConfig = BuildConfigManager.isMemoryMonitorForceStopEnabled(project);

		heapHistogramEnabled = BuildConfigManager.isMemoryMonitorHeapHistogramEnabled(project);
		loggingEnabled = BuildConfigManager.isMemoryMonitorLoggingEnabled(project);

		if (forceStopFromConfig) {
			// force stop - ignore warning
			ignoreWarning = true;

			if (debugParameters != null && debugParameters.getForceStopPercent() != null) {
				forceStopPercent = debugParameters.getForceStopPercent();
			} else {
				forceStopPercent = 90.0;
			}
			// Pending debug parameters are discarded here even though only their force-stop
			// percentage was used.
			debugParameters = null;

			// when using force stop no need to load more settings
			return;
		}

		// Reverts any values left by an earlier debug run before the new parameters, if present,
		// are applied on top.
		resetDefaults();

		if (debugParameters != null) {
			applyDebugParameters();
			debugParameters = null;
			return;
		}
	}

	/**
	 * Each non-null value overrides the default just set by resetDefaults. A given force-stop
	 * percentage also marks the stop as debug-driven, which getThresholdText reports.
	 */
	private void applyDebugParameters() {
		if (debugParameters.getStartDelay() != null) {
			startDelay = debugParameters.getStartDelay();
		}
		if (debugParameters.getGcTimePercent() != null) {
			gcTimePercent = debugParameters.getGcTimePercent();
		}
		if (debugParameters.getWarningPercent() != null) {
			warningPercent = debugParameters.getWarningPercent();
		}
		if (debugParameters.getWindowDurationPercent() != null) {
			windowDurationPercent = debugParameters.getWindowDurationPercent();
		}
		// Not null-guarded, unlike the other values; it is a plain boolean on the wrapper.
		ignoreWarning = debugParameters.isIgnoreWarning();
		if (debugParameters.getForceStopPercent() != null) {
			forceStopFromDebug = true;
			forceStopPercent = debugParameters.getForceStopPercent();
		} else {
			forceStopFromDebug = false;
			forceStopPercent = MemoryMonitorConstants.defaultStopPercent;
		}
	}

	// restore the default monitor settings
	private void resetDefaults() {
		startDelay = 30000;
		gcTimePercent = 50;
		warningPercent = MemoryMonitorConstants.defaultWarningPercent;
		windowDurationPercent = 10;
		forceStopPercent = MemoryMonitorConstants.defaultStopPercent;
		ignoreWarning = false;
		forceStopFromDebug = false;
	}

	/**
	 * Each run writes to a new file named with the current millisecond time in the memory_monitor
	 * profiling directory; failures are logged and do not stop the run.
	 */
	private void logStartSettings() {
		try {
			String logDirectory = DVTHeapHistogramCollector.getProfilingDir("memory_monitor");
			logFile = new File(logDirectory,
					"dvt_memory_monitor_" + System.currentTimeMillis() + ".log");
			logMessage("Process type: " + this.monitoringType + " on project " + this.projectName);
			logMessage("Force stop percentage: " + this.forceStopPercent + ", ignore warning: "
					+ this.ignoreWarning);
			if (!this.ignoreWarning) {
				logMessage("Start delay: " + this.startDelay + "ms, window duration percentage: "
						+ this.windowDurationPercent + "%, time in gc percentage: " + this.gcTimePercent
						+ "%, warning percentage: " + this.warningPercent + "%");
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Teardown order: cancel the delayed registration, clear monitoring, run the subclass hook,
	 * report the build, stop histogram collection, remove listeners, then clear per-run state.
	 */
	public void stopMonitoring() {
		try {
			if (this.shouldSkip() || !this.enabled) {
				return;
			}

			if (this.startTimer != null) {
				this.startTimer.cancel();
				this.startTimer = null;
			}

			// Cleared before the listener check, so a registration still pending in the job sees
			// it and attaches nothing.
			this.monitoring.set(false);
			// avoid closing without opening
			if (!gcListenersActive.get()) {
				return;
			}
			this.gcListenersActive.set(false);

			// Runs while state and projectName still hold this run's values.
			this.onMonitorStop();
			this.reportPendingBuild();

			if (this.heapHistogramEnabled) {
				DVTHeapHistogramCollector.getInstance().stopCollecting();
			}

			if (this.gcListeners == null) {
				return;
			}

			// Walks the current beans with an index into gcListeners, removing each stored
			// listener and clearing its slot.
			int index = 0;
			java.util.List<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans();
			for (GarbageCollectorMXBean bean : beans) {
				NotificationEmitter emitter = (NotificationEmitter) bean;
				if (this.gcListeners[index] == null) {
					continue;
				}
				try {
					emitter.removeNotificationListener(this.gcListeners[index]);
					this.gcListeners[index] = null;
					index++;
				} catch (ListenerNotFoundException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}

			// Clearing this lets canStart accept the next run.
			this.gcListeners = null;

			// Must follow reportPendingBuild, because it replaces projectName with "unknown".
			this.clearState();

			if (!this.loggingEnabled) {
				return;
			}
			logMessage("Debug finished");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void clearState() {
		this.lastGcTimes = null;
		this.debugTarget = null;
		this.projectName = "unknown";
		this.estimatedMemoryBytes = 0;
	}

	/**
	 * Appends one timestamped, tab-separated line; write failures are ignored so logging can never
	 * interrupt monitoring.
	 */
	private void logMessage(String message) {
		if (!this.loggingEnabled || logFile == null) {
			return;
		}
		try {
			DVTFileUtils.getInstance().writeToFile(logFile,
					new Timestamp(System.currentTimeMillis()) + "\t\t" + message + "\n", true);
		} catch (Exception e) {

		}
	}

	/**
	 * When enabled in the build configuration, starts the shared collector under the
	 * memory_monitor name and takes one sample at the moment of the forced stop.
	 */
	private void collectHistogram() {
		if (!this.heapHistogramEnabled) {
			return;
		}

		DVTHeapHistogramCollector.getInstance().start("memory_monitor", true);
		DVTHeapHistogramCollector.getInstance().collectSample();
	}

	/**
	 * Each call adds bytesPerObject times numObjects plus 56 bytes, multiplied in long so large
	 * counts do not overflow int. The warning threshold then becomes the same percentage of the
	 * heap left after the estimate: with maxHeapMb 4096, an estimate of 1024 MB and a range of 10,
	 * it is 307 MB.
	 */
	public void addAllocation(int bytesPerObject, int numObjects) {
		estimatedMemoryBytes += (bytesPerObject * (long) numObjects) + 56;

		warningThreshold = ((MemoryMonitorConstants.maxHeapMb
				- DVTUtilsCommon.INSTANCE.convertByteToMb(estimatedMemoryBytes)) * warningRangePercent)
				/ 100;
	}

	/**
	 * Called for every notification from every collector bean. Does nothing after clearState has
	 * nulled lastGcTimes, or when the bean has no name.
	 */
	private void onGarbageCollection(GarbageCollectorMXBean bean) {
		if (bean == null || this.lastGcTimes == null) {
			return;
		}

		String name = bean.getName();
		if (name == null || name.isEmpty()) {
			return;
		}

		int index;

		// Names containing Young use slot 0 and all others slot 1, so at most two baselines are
		// kept whatever the number of beans.
		if (name.contains("Young")) {
			index = 0;
		} else {
			index = 1;
		}

		// The bean reports total collection time since JVM start, so the delta against the stored
		// baseline is the time spent since the last notification for this slot.
		long gcTimeDelta = bean.getCollectionTime() - lastGcTimes[index];
		lastGcTimes[index] = bean.getCollectionTime();

		long totalMb = DVTUtilsCommon.INSTANCE.convertByteToMb(Runtime.getRuntime().totalMemory());
		long freeMb = DVTUtilsCommon.INSTANCE.convertByteToMb(Runtime.getRuntime().freeMemory());
		// Free heap measured against the configured maximum: with maxHeapMb 4096, total 3000 MB
		// and free 500 MB, emptyMb is 1596.
		long emptyMb = MemoryMonitorConstants.maxHeapMb - totalMb + freeMb;

		// if warning state check gc
		if (MemoryMonitorState.WARNING.equals(this.state)) {
			// Only a run already in WARNING accumulates GC time and can be stopped by the window
			// check.
			this.checkGcWindow(gcTimeDelta, emptyMb);
		}

		// check if we reached warning threshold
		if (MemoryMonitorState.STARTED.equals(this.state) && this.warningThreshold > emptyMb
				&& !this.ignoreWarning) {
			this.raiseWarning(emptyMb);
		}

		// if force stop is reached or we can not allocate any more memory
		if (this.forceStopThreshold > emptyMb
				|| DVTUtilsCommon.INSTANCE.convertByteToMb(estimatedMemoryBytes) >= emptyMb) {
			// if errors already raised, exit
			if (!MemoryMonitorState.ERROR.equals(this.state)) {
				forceStop("Operation was forced stop", emptyMb);
			}
		}
	}

	/**
	 * Logs memory use, adds the collection time to the window and, once the window has elapsed,
	 * compares the share of time in GC with gcTimePercent. After each check a new window starts,
	 * sized as windowDurationPercent of the total run time.
	 */
	private void checkGcWindow(long gcTime, long emptyMb) {
		double percentUsed = 100 - ((double) emptyMb * 100) / MemoryMonitorConstants.maxHeapMb;
		DecimalFormat decimalFormat = new DecimalFormat("#0.00");
		String message = "Memory percent: " + decimalFormat.format(percentUsed) + "%, Empty Memory "
				+ emptyMb + "MB";
		if (MemoryMonitoringType.LINT.equals(monitoringType)) {
			message += ", Memory for lint report "
					+ DVTUtilsCommon.INSTANCE.convertByteToMb(this.estimatedMemoryBytes) + "MB";
		}
		logMessage(message);
		this.gcTimeInWindow += gcTime;
		long currentWindowDuration = System.currentTimeMillis() - this.windowStartTime;
		// While windowDuration is zero every notification closes a window, but the zero guard
		// below prevents a stop.
		if (currentWindowDuration >= this.windowDuration) {
			logMessage("Monitor window duration: " + this.windowDuration + ", actual window duration: "
					+ currentWindowDuration + ", time spent in GC: " + this.gcTimeInWindow + ", "
					+ (this.windowDuration != 0 ? this.gcTimeInWindow * 100 / this.windowDuration : 0) + "%");
			// With a 10000 ms window and 6000 ms spent in GC, the share is 60, which exceeds the
			// default 50 and stops the run unless isGcCheckAllowed refuses.
			if (this.windowDuration != 0
					&& (this.gcTimeInWindow * 100) / this.windowDuration > this.gcTimePercent
					&& isGcCheckAllowed(emptyMb)) {
				this.forceStop("Operation was stopped by the memory monitor under normal conditions",
						emptyMb);
			}
			this.gcTimeInWindow = 0;
			this.windowStartTime = System.currentTimeMillis();
			this.windowDuration = (this.windowStartTime - this.startTime) * this.windowDurationPercent
					/ 100;
			// Windows are capped at 20 seconds. For example, 300 s after start at 10% the uncapped
			// window would be 30000 ms.
			this.windowDuration = Math.min(this.windowDuration, 20000L);
		}
	}

	// if empty memory is above the given threshold don't allow garbage collection check for the simulator
	private boolean isGcCheckAllowed(long emptyMb) {
		if (isRuntimeType() && MemoryMonitorConstants.minFreeHeapMb <= emptyMb) {
			return false;
		}
		return true;
	}

	/**
	 * The state change and notifyAll happen under stateLock so waiting threads see WARNING when
	 * they wake; the window is then reset so the GC check starts measuring from this point.
	 */
	protected void raiseWarning(long emptyMb) {
		try {
			synchronized (this.stateLock) {
				this.state = MemoryMonitorState.WARNING;
				this.stateLock.notifyAll();
			}
			double percentUsed = 100 - ((double) emptyMb * 100) / MemoryMonitorConstants.maxHeapMb;
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			logMessage("A warning was raised Memory percent: " + decimalFormat.format(percentUsed) + "%");
			resetWindow();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * The window length is a share of the time since start: 100 s into the run at 10% gives a
	 * 10000 ms window. Unlike checkGcWindow, this length is not capped.
	 */
	private void resetWindow() {
		this.windowStartTime = System.currentTimeMillis();
		this.windowDuration = (this.windowStartTime - this.startTime) * this.windowDurationPercent / 100;
		this.gcTimeInWindow = 0;
	}

	/**
	 * Setting ERROR first makes later notifications skip the force-stop branch and makes the
	 * console messages use the error wording.
	 */
	protected void forceStop(String reason, long emptyMb) {
		try {
			this.state = MemoryMonitorState.ERROR;
			double percentUsed = 100 - ((double) emptyMb * 100) / MemoryMonitorConstants.maxHeapMb;
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			logMessage(reason + " Memory percent: " + decimalFormat.format(percentUsed) + "%");
			reportToConsole();
			this.collectHistogram();

			// Only runtime types terminate their debug target, and only once, since the field is
			// nulled afterwards.
			if (this.isRuntimeType() && this.debugTarget != null) {
				this.debugTarget.terminate();
				this.debugTarget = null;
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * GUI documentation runs post nothing, and an empty message is never posted.
	 */
	private void postConsoleMessage() {
		if (MemoryMonitoringType.GEN_DOC_GUI == this.monitoringType) {
			return;
		}

		String message = getConsoleMessage();
		if (message == null || message.isEmpty()) {
			return;
		}

		// Build, lint and batch documentation go to the build console of the batch project; the
		// two runtime types go to its interpreter console with different flags. Any other type
		// posts nothing.
		switch (this.monitoringType) {
			case BUILD:
			case LINT:
			case GEN_DOC_BATCH:
				DVTBuildConsole dvtBuildConsole = DVTBuildConsoleRegistry
						.getConsole(Utils.getBatchProjectFor(this.projectName));
				dvtBuildConsole.logMessage(message);
				break;
			case RUNTIME_ELAB:
				XConsoleRegistry.getConsole(Utils.getBatchProjectFor(this.projectName), false, false)
						.write(message);
				break;
			case XSIM:
				XConsoleRegistry.getConsole(Utils.getBatchProjectFor(this.projectName), true, false).write(message);
				break;
			default:
				return;
		}
	}

	/**
	 * buildMessage supplies the body; WARNING uses the warning template, and every other state
	 * uses the error template.
	 */
	protected String getConsoleMessage() {
		String description = buildMessage();

		String message;
		if (MemoryMonitorState.WARNING.equals(this.state)) {
			message = MessageFormat.format(DVTBuildConsole.MEMORY_WARNING_MESSAGE, description);
		} else {
			message = MessageFormat.format(DVTBuildConsole.MEMORY_ERROR_MESSAGE, description);
		}
		return message;
	}

	/**
	 * Returns an empty string outside WARNING and ERROR and for types without a label, such as
	 * GEN_DOC_BATCH. A switch on a null monitoringType throws NullPointerException, as declared.
	 */
	protected String getStatusDescription() throws NullPointerException {
		String descriptionPrefix = "";

		if (!(MemoryMonitorState.WARNING.equals(this.state) || MemoryMonitorState.ERROR.equals(this.state))) {
			return descriptionPrefix;
		}

		StringBuilder sb = new StringBuilder();

		switch (this.monitoringType) {
			case BUILD:
				sb.append("Build");
				break;
			case LINT:
				sb.append("Lint");
				break;
			case GEN_DOC_GUI:
				sb.append("HTML Documentation Generation");
				break;
			case RUNTIME_ELAB:
				sb.append("UVM Runtime Elaboration");
				break;
			case XSIM:
				sb.append("DVT Run All");
				break;
			default:
				return descriptionPrefix;
		}

		sb.append(" ");
		sb.append(MemoryMonitorState.WARNING.equals(this.state)
				? "performance will improve if you restart the tool with an increased heap memory size."
				: "stopped because the tool has run out of memory,");

		// Only errors recommend a heap size, for example "Build stopped because the tool has run
		// out of memory, restart with 12G."
		if (MemoryMonitorState.ERROR.equals(this.state)) {
			sb.append(" ").append("restart with").append(" ").append(getRecommendedHeap()).append(".");
		}

		descriptionPrefix = sb.toString();

		return descriptionPrefix;
	}

	/**
	 * The script and label come from the monitoring type. Warnings fill the slow template with
	 * label, project, script and heap; errors fill the stopped template with label, project, heap,
	 * script, heap and the threshold text. Any exception is logged and yields an empty string.
	 */
	protected String buildMessage() {
		try {
			if (!(MemoryMonitorState.WARNING.equals(this.state) || MemoryMonitorState.ERROR.equals(this.state))) {
				return "";
			}

			String script;
			String descriptionPrefix;
			switch (this.monitoringType) {
				case BUILD:
					script = "dvt.sh";
					descriptionPrefix = "Build";
					break;
				case LINT:
					script = "verissimo.sh";
					descriptionPrefix = "Lint";
					break;
				case GEN_DOC_GUI:
				case GEN_DOC_BATCH:
					script = "specador.sh";
					descriptionPrefix = "HTML Documentation Generation";
					break;
				case RUNTIME_ELAB:
					script = "dvt.sh";
					descriptionPrefix = "UVM Runtime Elaboration";
					break;
				case XSIM:
					script = "dvt.sh";
					descriptionPrefix = "DVT Run All";
					break;
				default:
					return "";
			}

			String recommendedHeap = getRecommendedHeap();

			if (MemoryMonitorState.WARNING.equals(this.state)) {
				return MessageFormat.format(MemoryMonitorConstants.slowMessageTemplate, descriptionPrefix,
						this.projectName, script, recommendedHeap);
			} else {
				return MessageFormat.format(MemoryMonitorConstants.stoppedMessageTemplate, descriptionPrefix,
						this.projectName, recommendedHeap, script, recommendedHeap, getThresholdText());
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	/**
	 * A force stop from build configuration takes precedence over one from debug parameters; both
	 * append the percentage, such as 90.0%!.
	 */
	protected String getThresholdText() {
		if (this.forceStopFromConfig) {
			return MemoryMonitorConstants.proactiveEnabledMessage + this.forceStopPercent + "%!";
		}
		if (this.forceStopFromDebug) {
			return MemoryMonitorConstants.stopThresholdMessage + this.forceStopPercent + "%!";
		}

		// return blank in case of no forceStopPercent
		return "";
	}

	/**
	 * Recommends twice the current maximum heap in GB while the build state is PARSING, otherwise
	 * 1.5 times, rounded up; an 8G limit outside parsing gives 12G.
	 */
	protected String getRecommendedHeap() {
		try {
			double memoryLimitG = DVTUtilsCommon.INSTANCE
					.convertMbToGb(MemoryMonitorConstants.maxHeapMb);
			double newGeneration = BuildState.PARSING.equals(BuildStateProvider.getInstance()
					.getBuildState()) ? memoryLimitG * 2 : memoryLimitG * 1.5;

			// values of 32G or more are shifted up by 16G
			if (memoryLimitG < 32 && newGeneration >= 32) {
				// For a 20G limit during parsing, 40 becomes 56, printed as 56G.
				newGeneration = newGeneration - 32 + 48;
			}
			DecimalFormat decimalFormat = new DecimalFormat("#0");
			return decimalFormat.format(Math.ceil(newGeneration)) + "G";
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	protected void reportToConsole() {
		try {
			this.postConsoleMessage();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * A run that canStart marked disabled reports NONE whatever state is stored.
	 */
	public MemoryMonitorState getState() {
		if (!this.enabled) {
			return MemoryMonitorState.NONE;
		}

		return this.state;

	}

	/**
	 * Returns the object raiseWarning notifies on.
	 */
	public Object getStateLock() {
		return stateLock;
	}

	public MemoryMonitoringType getMonitoringType() {
		return monitoringType;
	}

	/**
	 * Stores parameters for the next start only; they are read only on the BUILD path when
	 * settings are loaded, and cleared there.
	 */
	public void configure(Integer startDelay, Integer gcTimePercen, Integer warningPercent,
			Integer windowDurationPercent, Double forceStopPercent, boolean ignoreWarning) {
		debugParameters = new MemoryMonitorDebugParametersWrapper(startDelay, gcTimePercen, warningPercent,
				windowDurationPercent, forceStopPercent, ignoreWarning);
	}

	/**
	 * Receives the caller's project name and returns the name kept in projectName for this run.
	 */
	abstract protected String resolveProjectName(String projectName);

	/**
	 * Called by stopMonitoring after listeners were active and before the pending build report.
	 */
	abstract protected void onMonitorStop();

	/**
	 * Skipped when TestHelper.isUsingMemoryMonitor() is true or when the environment checks
	 * disabled monitoring.
	 */
	protected boolean shouldSkip() {
		return TestHelper.isUsingMemoryMonitor() || this.monitorDisabled;
	}

	/**
	 * Only for builds that left STARTED: the console message is added to the build report, so a
	 * warning or error remains visible after the build ends.
	 */
	protected void reportPendingBuild() {
		if (MemoryMonitoringType.BUILD != this.monitoringType || MemoryMonitorState.STARTED.equals(this.state)) {
			return;
		}
		// the build raised a memory warning or error
		DVTBuildConsole buildConsole = DVTBuildConsoleRegistry.getConsole(Utils.getBatchProjectFor(this.projectName));
		buildConsole.getReportModel().addLine(getConsoleMessage());
	}


	/**
	 * Cleared by stop together with running; stop tears down only when this or gcListenersActive
	 * is set.
	 */
	protected AtomicBoolean collecting = new AtomicBoolean(false);
	protected AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * Returned by getLock for callers that synchronize on it.
	 */
	protected Object lock = new Object();
	private boolean fromBuildConfig;
	private boolean fromDebugParams;
	private long gcTime;
	private double forceStopPercentage;
	/**
	 * Used by start/stop and the logs; the defaults match setDefaults.
	 */
	private int windowPercentage = 10;
	private int gcPercentage = 50;
	private int warningPercentage = 90;
	/**
	 * Percentage of the heap that may remain free before a warning, derived by initialize as 100
	 * minus warningPercentage.
	 */
	private int freeMemoryPercent;

	/**
	 * Evaluated during field initialization, like monitorDisabled, and read by isSkipped.
	 */
	private boolean disabled = isDisabled();

	/**
	 * Estimated extra bytes recorded by recordAllocation, cleared by reset.
	 */
	long additionalMemory;

	/**
	 * Disabled when a collector is not G1, when java.version matches none of the listed prefixes,
	 * or when GC-tuning JVM arguments are present.
	 */
	private boolean isDisabled() {
		if (hasNonG1Collector())
			return true;
		if (!isUnsupportedJavaVersion())
			return true;
		if (hasUnsupportedJvmArgs())
			return true;
		return false;
	}

	/**
	 * Same checks as isUsingNonG1Gc: a null list, bean or name, or a name without G1, counts as
	 * non-G1.
	 */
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

			if (!name.contains("G1")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true when java.version starts with a listed prefix; isDisabled negates the result.
	 */
	private boolean isUnsupportedJavaVersion() {
		final String property = System.getProperty("java.version");

		if (property == null)
			return false;
		for (final String version : MemoryMonitorConstants.javaVersions) {
			if (property.startsWith(version)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A missing runtime bean, or any argument accepted by isGcTuningArg, counts as unsupported.
	 */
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

	/**
	 * Same test as isNonG1GcArg: a -XX:+Use...GC flag whose name lacks G1.
	 */
	private boolean isNonG1GcFlag(final String arg) {
		return arg.startsWith("-XX:+Use")
				&& arg.endsWith("GC")
				&& !arg.contains("G1");
	}

	/**
	 * Follows the same order as startMonitoring, but also sets running; monitoring must be true
	 * before the job runs registerGcListeners.
	 */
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
			monitoring.set(true);

			monitorJob.schedule();
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Keeps the debug target so stopWithError can terminate it for runtime types.
	 */
	public void startWithTarget(final MemoryMonitoringType type, final String project,
			final IntrpDebugTarget debugTarget) {
		this.debugTarget = debugTarget;
		start(type, project);
	}

	/**
	 * Same thresholds as configure, but based on warningPercentage and forceStopPercentage. With
	 * the default 90 and 99.99 and maxHeapMb 4096, the warning threshold is 409 MB and the
	 * force-stop threshold is about 0.41 MB.
	 */
	private void initialize(final MemoryMonitoringType type, final String project) {
		monitoringType = type;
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
		freeMemoryPercent = 100 - warningPercentage;
		warningThreshold = MemoryMonitorConstants.maxHeapMb * freeMemoryPercent / 100;
		forceStopThreshold = MemoryMonitorConstants.maxHeapMb * (100 - forceStopPercentage) / 100;
	}

	/**
	 * With force stop configured, warnings are ignored and only the force-stop percentage comes
	 * from debug parameters, defaulting to 90. Otherwise defaults are set, and any debug
	 * parameters are applied through the shared fields and copied into this set.
	 */
	private void loadBuildConfig() {
		final IProject project = Utils.getBatchProjectFor(projectName);
		fromBuildConfig = BuildConfigManager.isMemoryMonitorForceStopEnabled(project);
		heapHistogramEnabled = BuildConfigManager.isMemoryMonitorHeapHistogramEnabled(project);
		loggingEnabled = BuildConfigManager.isMemoryMonitorLoggingEnabled(project);

		if (fromBuildConfig) {
			ignoreWarning = true;
			if (debugParameters != null && debugParameters.getForceStopPercent() != null) {
				forceStopPercentage = debugParameters.getForceStopPercent();
			} else {
				forceStopPercentage = 90.0;
			}
			debugParameters = null;
		} else {
			setDefaults();
			if (debugParameters != null) {
				// applyDebugParameters writes into gcTimePercent, warningPercent and the other
				// shared fields, so those are reset first and then copied into the fields used
				// here.
				resetDefaults();
				applyDebugParameters();
				gcPercentage = gcTimePercent;
				warningPercentage = warningPercent;
				windowPercentage = windowDurationPercent;
				forceStopPercentage = forceStopPercent;
				fromDebugParams = forceStopFromDebug;
				debugParameters = null;
			}
		}
	}

	/**
	 * Restores the defaults read by initialize and createLogFile; it does not change the shared
	 * fields that checkGcWindow reads.
	 */
	private void setDefaults() {
		startDelay = 30000;
		gcPercentage = 50;
		warningPercentage = 90;
		windowPercentage = 10;
		forceStopPercentage = 99.99;
		ignoreWarning = false;
		fromDebugParams = false;
	}

	/**
	 * Opens a new timestamped log file under the memory_monitor profiling directory and writes the
	 * effective settings through log.
	 */
	private void createLogFile() {
		try {
			final String folder = DVTHeapHistogramCollector.getProfilingDir("memory_monitor");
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

	/**
	 * Teardown order: cancel the timer, clear the flags, run the subclass cleanup, report the
	 * build, stop histogram collection, remove listeners, then reset per-run state.
	 */
	public void stop() {
		try {
			if (isSkipped() || !enabled) {
				return;
			}

			if (startTimer != null) {
				startTimer.cancel();
				startTimer = null;
			}
			// running and monitoring are cleared before the collecting check so a pending
			// registration sees the stop and does nothing.
			running.set(false);
			monitoring.set(false);
			// Without either flag no listener was attached, so there is nothing to remove or
			// report.
			if (!collecting.get() && !gcListenersActive.get()) {
				return;
			}
			collecting.set(false);
			gcListenersActive.set(false);

			// Runs while projectName and state still describe this run; reset later replaces
			// projectName.
			cleanup();

			reportBuildStatus();

			if (heapHistogramEnabled) {
				DVTHeapHistogramCollector.getInstance().stopCollecting();
			}

			if (gcListeners == null) {
				return;
			}

			// Walks the current beans with an index into gcListeners, removing each stored
			// listener and clearing its slot.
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
					index++;
				} catch (final ListenerNotFoundException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
			gcListeners = null;

			// Run after reporting, because it replaces projectName with "unknown".
			reset();

			if (!loggingEnabled) {
				return;
			}
			log("Debug finished");
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Nulling lastGcTimes makes any late notification return early.
	 */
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

	/**
	 * Adds size times count plus 56 bytes, computed in long. The warning threshold becomes
	 * freeMemoryPercent of the heap left after the estimate: 4096 MB minus 1024 MB at 10 gives 307
	 * MB.
	 */
	public void recordAllocation(final int tcSize, final int tcNum) {
		additionalMemory += (long) tcSize * tcNum
				+ 56L;

		warningThreshold = (MemoryMonitorConstants.maxHeapMb - DVTUtilsCommon.INSTANCE.convertByteToMb(additionalMemory))
				* freeMemoryPercent / 100;
	}

	/**
	 * Same steps as onGarbageCollection: compute the collection time since the last notification
	 * for the slot, derive free heap, run the window check in WARNING, warn from STARTED, and
	 * force a stop below the threshold.
	 */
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

		long gcDuration = gcBean.getCollectionTime() - lastGcTimes[gcIndex];

		lastGcTimes[gcIndex] = gcBean.getCollectionTime();

		long totalMem = DVTUtilsCommon.INSTANCE.convertByteToMb(Runtime.getRuntime().totalMemory());
		long freeMem = DVTUtilsCommon.INSTANCE.convertByteToMb(Runtime.getRuntime().freeMemory());

		// maxHeapMb minus total plus free: 4096 - 3000 + 500 gives 1596 MB.
		long emptyMem = MemoryMonitorConstants.maxHeapMb - totalMem + freeMem;

		if (MemoryMonitorState.WARNING.equals(state)) {
			checkGcWindow(gcDuration, emptyMem);
		}

		if (MemoryMonitorState.STARTED.equals(state)) {
			if (warningThreshold > emptyMem && !ignoreWarning) {
				raiseWarning(emptyMem);
			}
		}

		// Stops when free heap is below the force-stop threshold or no larger than the estimated
		// extra memory in MB, unless ERROR was already reached.
		if (forceStopThreshold > emptyMem
				|| DVTUtilsCommon.INSTANCE.convertByteToMb(additionalMemory) >= emptyMem) {
			if (!MemoryMonitorState.ERROR.equals(state)) {
				stopWithError("Operation was forced stop", emptyMem);
			}
		}
	}

	/**
	 * If the actual process is runtime, we check if the memory actually used by elab is smaller than a threshold
	 * 
	 * @param emptyMem the memory available at the time of the GC notification
	 * @return true if the gc can trigger normal conditions stop, false otherwise
	 */
	private boolean allowsStop(final long emptyMem) {
		return !(isRuntimeType() && MemoryMonitorConstants.minFreeHeapMb <= emptyMem);
	}

	/**
	 * ERROR is set first so repeated notifications do not stop twice; then it logs, posts to the
	 * console, samples a histogram and terminates a runtime debug target once.
	 */
	protected void stopWithError(final String message, final long emptyMem) {
		try {
			state = MemoryMonitorState.ERROR;
			// With maxHeapMb 4096 and 409.6 MB free, the logged figure is 90.00%.
			double memPercent = 100.0 - emptyMem * 100.0 / MemoryMonitorConstants.maxHeapMb;
			DecimalFormat dc = new DecimalFormat("#0.00");
			log(message + " Memory percent: " + dc.format(memPercent) + "%");
			reportState();
			collectHistogram();
			if (isRuntimeType() && debugTarget != null) {
				debugTarget.terminate();
				debugTarget = null;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	private void showConsoleMessage() {
		if (monitoringType == MemoryMonitoringType.GEN_DOC_GUI) {
			return;
		}

		String consoleMessage = buildConsoleMessage();
		if (consoleMessage == null || consoleMessage.isEmpty()) {
			return;
		}

		// Types not listed here post nothing.
		switch (monitoringType) {
		case BUILD:
		case LINT:
		case GEN_DOC_BATCH:
			DVTBuildConsoleRegistry.getConsole(Utils.getBatchProjectFor(projectName)).logMessage(consoleMessage);
			break;
		case RUNTIME_ELAB:
			XConsoleRegistry.getConsole(Utils.getBatchProjectFor(projectName), false, false)
					.write(consoleMessage);
			break;
		case XSIM:
			XConsoleRegistry.getConsole(Utils.getBatchProjectFor(projectName), true, false)
					.write(consoleMessage);
			break;
		}
	}

	/**
	 * WARNING uses the warning template; every other state uses the error template, with
	 * getStatusMessage as the body.
	 */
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

	/**
	 * Returns an empty string outside WARNING and ERROR and for unlabelled types; a null
	 * monitoringType makes the switch throw NullPointerException, as declared.
	 */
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

	/**
	 * Warnings fill the slow template with process, project, runner and heap; errors fill the
	 * stopped template with process, project, heap, runner, heap and the forced-stop note. Any
	 * exception is logged and yields an empty string.
	 */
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
				return MessageFormat.format(MemoryMonitorConstants.slowMessageTemplate, processName, projectName,
						runnerName, recommendedHeapMemory);
			} else {
				return MessageFormat.format(MemoryMonitorConstants.stoppedMessageTemplate, processName, projectName,
						recommendedHeapMemory, runnerName, recommendedHeapMemory,
						getForcedStopNote());
			}
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	/**
	 * Build configuration wins over debug parameters; with neither, no note is added.
	 */
	protected String getForcedStopNote() {
		if (fromBuildConfig) {
			return MemoryMonitorConstants.proactiveEnabledMessage + forceStopPercentage + "%!";
		} else if (fromDebugParams) {
			return MemoryMonitorConstants.stopThresholdMessage + forceStopPercentage + "%!";
		}
		return "";
	}

	/**
	 * Console failures are logged, so a stop is never interrupted by reporting.
	 */
	protected void reportState() {
		try {
			showConsoleMessage();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the object used by callers that synchronize on this monitor's lock.
	 */
	public Object getLock() {
		return lock;
	}

	/**
	 * Parameters are held until the next BUILD start reads and clears them in loadBuildConfig.
	 */
	public void setDebugParameters(final Integer startDelay, final Integer gcPercentage,
			final Integer warningPercentage,
			final Integer windowPercentage, final Double forceStopPercentage,
			final boolean ignoreWarning) {
		debugParameters = new MemoryMonitorDebugParametersWrapper(startDelay, gcPercentage, warningPercentage,
				windowPercentage, forceStopPercentage, ignoreWarning);
	}

	/**
	 * Custom implementation in the subclass
	 */
	protected abstract void cleanup();

	/**
	 * Skipped when TestHelper.isUsingMemoryMonitor() is true or the environment checks set
	 * disabled.
	 */
	protected boolean isSkipped() {
		return TestHelper.isUsingMemoryMonitor() || disabled;
	}

	/**
	 * Only builds that left STARTED add the console message to the build report.
	 */
	protected void reportBuildStatus() {
		if (monitoringType == MemoryMonitoringType.BUILD && !MemoryMonitorState.STARTED.equals(state)) {
			DVTBuildConsoleRegistry.getConsole(Utils.getBatchProjectFor(projectName)).getReportModel()
					.addLine(buildConsoleMessage());
		}
	}
}
