package ro.evvono.dvt.utils.benchmark;

import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import java.lang.management.GarbageCollectorMXBean;

/**
 * Utility class that offers stopwatch-like functionality to measure run times.
 * Each {@code StopWatch} is identified by a tag; repeated start/stop pairs on the same tag
 * add up their time measurements. Besides the serial timing, per-thread timers can be used
 * to measure work done in parallel.
 */
public final class StopWatch {

	/** Prefix for build information stopwatches */
	public static final String BUILD_PREFIX = "[BUILD] ";
	/** Stopwatch for the total build time */
	public static final String BUILD_TOTAL = BUILD_PREFIX+" total";
	/** Stopwatch for the elaboration time */
	public static final String BUILD_ELAB = BUILD_PREFIX+" elab";
	/** Stopwatch for the mixed mode time */
	public static final String BUILD_MIXED_MODE = BUILD_PREFIX+" mixedmode";
	/** Stopwatch for the incremental build time */
	public static final String BUILD_INCREMENTAL = BUILD_PREFIX+" incremental";
	/** Stopwatch for the libdir time */
	public static final String BUILD_LIBDIR = BUILD_PREFIX+" libdir";
	/** Stopwatch for the libfile time */
	public static final String BUILD_LIBFILE = BUILD_PREFIX+" libfile";

	/** Stopwatch for the total simulation time */
	public static final String SIM_TOTAL = "[SIM] total";

	/** Prefix for DVT-CLI stopwatches */
	public static final String DVT_CLI_PREFIX = "[DVT-CLI] ";
	/** Stopwatch for checking files */
	public static final String DVT_CLI_CHECK_FILES = DVT_CLI_PREFIX+" checkfiles";
	/** Stopwatch for creating build files */
	public static final String DVT_CLI_CREATE_BUILD_FILES = DVT_CLI_PREFIX+" createbuildfiles";
	/** Stopwatch for deleting old project files */
	public static final String DVT_CLI_DELETE_OLD_PROJECT_FILES = DVT_CLI_PREFIX+" deleteoldprojectfiles";
	/** Stopwatch for creating .project file */
	public static final String DVT_CLI_CREATE_DOT_PROJECT = DVT_CLI_PREFIX+" createdotproject";
	/** Stopwatch for fscheck of files */
	public static final String DVT_CLI_FS_CHECK = DVT_CLI_PREFIX+" fscheck";
	/** Stopwatch for computing filters for includes */
	public static final String DVT_CLI_COMPUTE_INCLUDE_AUTO_FILTERS = DVT_CLI_PREFIX+" computeincludeautofilters";	
	/** Stopwatch for applying filters */
	public static final String DVT_CLI_APPLY_FILTERS = DVT_CLI_PREFIX+" applyfilters";
	/** Stopwatch for opening project */
	public static final String DVT_CLI_OPEN_PROJECT = DVT_CLI_PREFIX+" openproject";
	/** Stopwatch for refreshing project */
	public static final String DVT_CLI_REFRESH_PROJECT = DVT_CLI_PREFIX+" refreshproject";
	/** Stopwatch for creating link resources */
	public static final String DVT_CLI_CREATE_LINK_RESOURCES = DVT_CLI_PREFIX+" createlinkresources";

	/**
	 * One millisecond is 1,000,000 ns. For example, 2,500,000 ns becomes 2 ms after integer
	 * division.
	 */
	public final static long NANOS_PER_MILLI = (1000 * 1000);
	/**
	 * Insertion order is kept so reports list tags in first-use order. Iteration must hold the
	 * map's monitor, as removeWatches and printReport do.
	 */
	private static Map<String, StopWatch> watchesByTag = Collections.synchronizedMap(new LinkedHashMap<String, StopWatch>());

	/** Names of the GC collectors whose statistics are tracked. */
	private static final Set<String> GC_COLLECTOR_NAMES = Stream.of("Copy", "MarkSweepCompact", "PS Scavenge", "PS MarkSweep", "MarkSweepCompact", "G1 Young Generation", "G1 Old Generation", "ZGC Pauses").collect(Collectors.toCollection(LinkedHashSet::new));

	/**
	 * Tracks cumulative time, GC overhead and per-thread time for one tag.
	 */
	private long startNanos, elapsedNanos;
	/**
	 * GC fields are updated only when the test-helper condition holds; otherwise they stay 0 and
	 * the GC getters return 0.
	 */
	private long gcTimeAtStart, gcTimeTotal, gcCountAtStart, gcCountTotal;
	private boolean running;
	private final String tag;
	/** Sum of the completed per-thread timer intervals */
	private final AtomicLong parallelNanos = new AtomicLong(0);
	/**
	 * Keyed by thread id, so each thread owns its entry. A thread that starts twice without
	 * stopping keeps its first start time.
	 */
	private final ConcurrentHashMap<Long, ThreadTimer> threadTimers = new ConcurrentHashMap<>();

	/**
	 * Defines timer for the thread
	 */
	static final class ThreadTimer {

		/**
		 * The fields are volatile so readers on other threads, such as getParallelNanos, see the
		 * latest start time and state.
		 */
		volatile long startNanos;
		final AtomicLong totalNanos = new AtomicLong(0);
		volatile boolean running;

    final AtomicLong accumulatedNanos = new AtomicLong(0L);
	}

	public StopWatch(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Returns whether the watch is in requiredState. A mismatch is only logged in debug mode,
	 * never thrown.
	 */
	private boolean checkTransition(boolean requiredState, String opName) {
		if ((requiredState && !running) || (!requiredState && running)) {
			if (DVTLogger.INSTANCE.isDebugMode()) {
				DVTLogger.INSTANCE.logDebug(opName + ": stopwatch " + (running ? "is" : "is not") + " running" + " for tag '" + tag + "'");
			}
			return false;
		}
		return true;
	}

	/**
	 * Validates parallel-timer state transitions, mirroring {@link #checkTransition}.
	 */
	private boolean checkParallelTransition(boolean requiredState, String opName, boolean currentState) {
		if ((requiredState && !currentState) || (!requiredState && currentState)) {
			if (DVTLogger.INSTANCE.isDebugMode()) {
				DVTLogger.INSTANCE.logDebug(opName + ": stopwatch " + (currentState ? "is" : "is not") + " running" + " for tag '" + tag + "'");
			}
			return false;
		}
		return true;
	}

	/**
	 * Retrieves an existing {@code StopWatch} instance from the map with the specified tag, or
	 * creates a new instance if one does not exist for that tag.
	 *
	 * @param tag the {@code StopWatch}'s key in the map with all the {@code StopWatch} instances
	 * @return the retrieved (or created anew) {@code StopWatch} instance
	 */
	public static StopWatch getWatch(String tag) {
		// A null tag maps to the calling thread's name, giving each thread its own default watch.
		if (tag == null) {
			tag = Thread.currentThread().getName();
		}
		// Get followed by put is not atomic. Two threads creating the same tag can each get their
		// own instance, and the later put wins.
		StopWatch sw = watchesByTag.get(tag);
		if (sw == null) {
			sw = new StopWatch(tag);
			watchesByTag.put(tag, sw);
		}
		return sw;
	}

	// -------------------------------------------------------------------------
	// Serial timing
	// -------------------------------------------------------------------------

	/**
	 * Starts the {@code StopWatch} instance with the specified tag.
	 *
	 * @param tag the {@code StopWatch}'s key in the map with all the {@code StopWatch} instances
	 * @return the {@code StopWatch} instance with that tag
	 */
	public static StopWatch startTag(String tag) {
		return getWatch(tag).start();
	}

	/**
	 * Starts the {@code StopWatch} instance for its tag. If it is already running, the start
	 * time is taken again.
	 *
	 * @return this {@code StopWatch} instance
	 */
	public StopWatch start() {
		// The result is ignored, so starting an already running watch resets startNanos and
		// silently discards the interval in progress.
		checkTransition(false, "START");
		running = true;
		startNanos = System.nanoTime();
		// GC baselines are taken only under this condition. stop and the getters test the same
		// condition, so the snapshot and the deltas stay paired.
		if (TestHelper.isPluginPathSet() && !TestHelper.isPerformanceTest()) {
			gcTimeAtStart = currentGcTime();
			gcCountAtStart = currentGcCount();
		}
		return this;
	}

	/**
	 * Stops the {@code StopWatch} instance with the specified tag and accumulates the watch's time.
	 *
	 * @param tag the {@code StopWatch}'s key in the map with all the {@code StopWatch} instances
	 * @return the {@code StopWatch} instance with that tag
	 */
	public static StopWatch stopTag(String tag) {
		return getWatch(tag).stop();
	}

	/**
	 * Stops the {@code StopWatch} instance for its tag and accumulates the watch's time. If the
	 * {@code StopWatch} is not running, then this call has no effect.
	 *
	 * @return this {@code StopWatch} instance
	 */
	public StopWatch stop() {
		// A stop without a matching start returns early, so no time is added twice.
		if (!checkTransition(true, "STOP")) {
			return this;
		}
		if (TestHelper.isPluginPathSet() && !TestHelper.isPerformanceTest()) {
			gcCountTotal += currentGcCount() - gcCountAtStart;
			gcTimeTotal += currentGcTime() - gcTimeAtStart;
		}
		// Time is added across start/stop pairs. For example, runs of 3 ms and 5 ms give 8 ms.
		elapsedNanos += System.nanoTime() - startNanos;
		running = false;
		return this;
	}

	/**
	 * Stops the {@code StopWatch} instance with the specified tag and resets the accumulated
	 * watch's time to 0.
	 *
	 * @param tag the {@code StopWatch}'s key in the map with all the {@code StopWatch} instances
	 * @return the {@code StopWatch} instance with that tag
	 */
	public static StopWatch resetTag(String tag) {
		return getWatch(tag).reset();
	}

	/**
	 * Stops the {@code StopWatch} instance for its tag and resets the accumulated watch's time to
	 * 0, including the per-thread timers.
	 *
	 * @return this {@code StopWatch} instance
	 */
	public StopWatch reset() {
		running = false;
		startNanos = 0;
		elapsedNanos = 0;
		gcTimeAtStart = 0;
		gcTimeTotal = 0;
		gcCountAtStart = 0;
		gcCountTotal = 0;
		parallelNanos.set(0);
		// Clearing drops timers of threads still running, so their in-progress intervals are lost
		// and a later stopParallel on those threads is a no-op.
		threadTimers.clear();
		return this;
	}

	/**
	 * Removes {@code StopWatch} instances whose tag starts with the specified prefix. If the
	 * prefix is {@code null} or empty, then all the {@code StopWatch} tags are removed.
	 *
	 * @param tagPrefix the tag prefix
	 */
	public static void removeWatches(String tagPrefix) {
		if (tagPrefix == null || tagPrefix.isEmpty()) {
			// clear() is a single synchronized call; only the iteration below needs the explicit
			// lock.
			watchesByTag.clear();
		} else {
			synchronized (watchesByTag) {
				Iterator<String> iter = watchesByTag.keySet().iterator();
				while (iter.hasNext()) {
					String tag = iter.next();
					if (tag.startsWith(tagPrefix)) {
						iter.remove();
					}
				}
			}
		}
	}

	/**
	 * Returns the accumulated time measurement for the {@code StopWatch} instance with the
	 * specified tag, in nanoseconds.
	 *
	 * @param watchTag the {@code StopWatch}'s key in the map with all the {@code StopWatch} instances
	 * @return the accumulated time measurement in nanoseconds
	 */
	public static long getElapsedNanos(String watchTag) {
		return getWatch(watchTag).getElapsedNanos();
	}

	/**
	 * Returns the accumulated time measurement for the {@code StopWatch} instance with the specified
	 * tag, in milliseconds.
	 *
	 * @param watchTag the {@code StopWatch}'s key in the map with all the {@code StopWatch} instances
	 * @return the accumulated time measurement in milliseconds
	 */
	public static long getElapsedMillis(String watchTag) {
		return getWatch(watchTag).getElapsedMillis();
	}

	/**
	 * Returns the accumulated time measurement for the {@code StopWatch} instance.
	 *
	 * @return the accumulated time measurement in nanoseconds
	 */
	public long getElapsedNanos() {
		// While running, the live interval is included without stopping the watch.
		return elapsedNanos + (running ? (System.nanoTime() - startNanos) : 0);
	}

	/**
	 * Returns the accumulated time measurement for the {@code StopWatch} instance.
	 *
	 * @return the accumulated time measurement in milliseconds
	 */
	public long getElapsedMillis() {
		return getElapsedNanos() / NANOS_PER_MILLI;
	}

	/**
	 * Returns the accumulated time measurement for the {@code StopWatch} instance with the specified
	 * tag, excluding the duration of any Java garbage collections that took place while the
	 * stopwatch was running, in milliseconds.
	 * The GC duration is only tracked (and subtracted) when the test helper conditions for it hold;
	 * otherwise the plain elapsed time is returned.
	 *
	 * @param watchTag the {@code StopWatch}'s key in the map with all the {@code StopWatch} instances
	 * @return the accumulated time measurement in milliseconds
	 */
	public static long getMillisExcludingGc(String watchTag) {
		return getWatch(watchTag).getMillisExcludingGc();
	}

	/**
	 * Returns the accumulated time measurement for the {@code StopWatch} instance, excluding the
	 * duration of any Java garbage collections that took place while the stopwatch was running.
	 *
	 * @return the accumulated time measurement in milliseconds
	 */
	public long getMillisExcludingGc() {
		// Both terms are truncated to milliseconds separately, so the result can be off by 1 ms.
		return TestHelper.isPluginPathSet() && !TestHelper.isPerformanceTest() ? (getElapsedMillis() - getGcMillis()) : getElapsedMillis();
	}

	/**
	 * Returns the accumulated duration of Java garbage collections that took place while the
	 * {@code StopWatch} instance with the specified tag was running, in milliseconds.
	 *
	 * @param watchTag the {@code StopWatch}'s key in the map with all the {@code StopWatch} instances
	 * @return the accumulated GC duration in milliseconds
	 */
	public static long getGcMillis(String watchTag) {
		return getWatch(watchTag).getGcMillis();
	}

	/**
	 * Returns the accumulated duration of Java garbage collections that took place while the
	 * {@code StopWatch} instance was running, in milliseconds.
	 *
	 * @return the accumulated GC duration in milliseconds
	 */
	public long getGcMillis() {
		// GC time from the MXBeans is already in milliseconds, so no conversion is applied.
		return TestHelper.isPluginPathSet() && !TestHelper.isPerformanceTest() ? (gcTimeTotal + (running ? (currentGcTime() - gcTimeAtStart) : 0)) : 0L;
	}

	/**
	 * Returns the total number of Java garbage collections that took place while the {@code StopWatch}
	 * instance with the specified tag was running.
	 *
	 * @param watchTag the {@code StopWatch}'s key in the map with all the {@code StopWatch} instances
	 * @return the total number of Java garbage collections
	 */
	public static long getGcCount(String watchTag) {
		return getWatch(watchTag).getGcCount();
	}

	/**
	 * Returns the total number of Java garbage collections that took place while the {@code StopWatch}
	 * instance was running.
	 *
	 * @return the total number of Java garbage collections
	 */
	public long getGcCount() {
		return TestHelper.isPluginPathSet() && !TestHelper.isPerformanceTest() ? (gcCountTotal + (running ? (currentGcCount() - gcCountAtStart) : 0)) : 0L;
	}

	/**
	 * Returns the accumulated time measurement for the {@code StopWatch} instance with the specified
	 * tag, as formatted string.
	 *
	 * @param watchTag the {@code StopWatch}'s key in the map with all the {@code StopWatch} instances
	 * @return formatted string
	 */
	public static String getFormattedElapsed (String watchTag) {
		return getWatch(watchTag).getFormattedElapsed();
	}

	/**
	 * Returns the accumulated time measurement for the {@code StopWatch} instance as formatted string.
	 * The accumulated time is formatted to use only the appropriate measurement scale out of:
	 * hours, minutes, seconds, and milliseconds.
	 *
	 * @return formatted string.
	 */
	public String getFormattedElapsed () {
		return formatDuration(getElapsedMillis());
	}

	/**
	 * Formats the specified time duration more human-friendly.
	 *
	 * @param millis the duration to format in milliseconds
	 * @return a formatted duration string
	 */
	public static String formatDuration (long millis) {
		long leftoverMillis, leftoverSeconds, leftoverMinutes;
		long totalSeconds = millis / 1000;
		long totalMinutes = totalSeconds / 60;
		long totalHours = totalMinutes / 60;

		// For example, 3,723,456 ms gives 1 h, 2 min, 3 s and 456 ms, printed as "1h:02m:03s".
		// Below one hour the millisecond part is shown only when under one minute.
		leftoverMillis = millis - (totalSeconds * 1000);
		leftoverSeconds = totalSeconds - (totalMinutes * 60);
		leftoverMinutes = totalMinutes - (totalHours * 60);

		if (totalHours > 0) {
			return String.format("%01dh:%02dm:%02ds", totalHours, leftoverMinutes, leftoverSeconds);
		} else if (leftoverMinutes > 0) {
			return String.format("%01dm:%02ds", leftoverMinutes, leftoverSeconds);
		} else if (leftoverSeconds > 0) {
			return String.format("%01ds.%03dms", leftoverSeconds, leftoverMillis);
		} else {
			return String.format("%01d ms", leftoverMillis);
		}
	}

	/**
	 * Prints the accumulated time measurement for the {@code StopWatch} instance with
	 * the specified tag.
	 *
	 * @param watchTag the {@code StopWatch}'s key in the map with all the {@code StopWatch} instances
	 * @param label an extra string label to differentiate this print in the log
	 * @return the {@code StopWatch} instance
	 */
	public static StopWatch printTag(String watchTag, String label) {
		return getWatch(watchTag).printLabeled(label);
	}

	/**
	 * Prints the accumulated time measurement for the {@code StopWatch} instance.
	 *
	 * @param label an extra string label to differentiate this print in the log
	 * @return the {@code StopWatch} instance
	 */
	public StopWatch printLabeled(String label) {
		String txtLabel = (label != null && !label.isEmpty()) ? ("[" + label + "] ") : "";
		// Printing a running watch is allowed; it only logs a debug note and prints the live
		// total.
		checkTransition(false, "PRINT");
		TestHelper.stdOut.println("[SW]" + tag + " " + txtLabel + getElapsedMillis() + " ms");
		return this;
	}

	/**
	 * Prints the report of all the {@code StopWatch} instances with the specified tag
	 * prefix.
	 * If the prefix is {@code null} or empty, then all the {@code StopWatch} instances are printed.
	 *
	 * @param tagPrefix the tag prefix
	 */
	public static void printReport(String tagPrefix) {
		if (tagPrefix == null) {
			tagPrefix = "";
		}
		TestHelper.stdOut.println("========== StopWatch report ==========");
		// printTag calls getWatch, which only reads here because the tag exists; the monitor is
		// reentrant, so this does not deadlock.
		synchronized (watchesByTag) {
			for (String watch : watchesByTag.keySet()) {
				if (watch.startsWith(tagPrefix)) {
					printTag(watch, "");
				}
			}
		}
		TestHelper.stdOut.println("======================================");
	}

	// -------------------------------------------------------------------------
	// Parallel (per-thread) timing
	// -------------------------------------------------------------------------

	/**
	 * Starts a per-thread timer on the stopwatch identified by {@code watchTag}. The timer runs
	 * until {@link #stopParallel(String)} is called from the same thread.
	 *
	 * @param watchTag the stopwatch key
	 * @return the stopwatch instance
	 */
	public static StopWatch startParallel(String watchTag) {
		return getWatch(watchTag).startParallel();
	}

	/**
	 * Starts a per-thread timer on this stopwatch.
	 *
	 * @return this stopwatch instance
	 */
	public StopWatch startParallel() {
		long tid = Thread.currentThread().getId();
		ThreadTimer thdTimer = threadTimers.computeIfAbsent(tid, key -> new ThreadTimer());
		// A second start on the same thread is ignored, keeping the original start time.
		if (!checkParallelTransition(false, "START_PARALLEL", thdTimer.running)) {
			return this;
		}
		thdTimer.startNanos = System.nanoTime();
		thdTimer.running = true;
		return this;
	}

	/**
	 * Stops the calling thread's per-thread timer on the stopwatch identified by {@code watchTag}
	 * and folds the thread's accumulated time into the stopwatch's parallel total. If the thread
	 * has no active per-thread timer, no accumulation occurs.
	 *
	 * @param watchTag the stopwatch key
	 * @return the stopwatch instance
	 */
	public static StopWatch stopParallel(String watchTag) {
		return getWatch(watchTag).stopParallel();
	}

	/**
	 * Stops the calling thread's per-thread timer and folds its accumulated time into the
	 * stopwatch's parallel total.
	 *
	 * @return this stopwatch instance
	 */
	public StopWatch stopParallel() {
		long tid = Thread.currentThread().getId();
		ThreadTimer thdTimer = threadTimers.get(tid);
		// A thread that never called startParallel has no timer, so the call has no effect.
		if (thdTimer == null) {
			return this;
		}
		if (!checkParallelTransition(true, "STOP_PARALLEL", thdTimer.running)) {
			return this;
		}
		long thdElapsedNanos = System.nanoTime() - thdTimer.startNanos;
		thdTimer.totalNanos.addAndGet(thdElapsedNanos);
		thdTimer.running = false;
		// The interval goes into both the thread's own total and the shared sum; getParallelNanos
		// relies on the shared sum for stopped intervals.
		parallelNanos.addAndGet(thdElapsedNanos);
		return this;
	}

	/**
	 * Returns the sum of the per-thread timers of this stopwatch, in nanoseconds.
	 *
	 * @param watchTag the stopwatch key
	 * @return the sum of per-thread durations in nanoseconds
	 */
	public static long getParallelNanos(String watchTag) {
		return getWatch(watchTag).getParallelNanos();
	}

	/**
	 * Returns the sum of the per-thread timers of this stopwatch, in nanoseconds.
	 *
	 * @return the sum of per-thread durations in nanoseconds
	 */
	public long getParallelNanos() {
		long nanos = parallelNanos.get();
		// One time snapshot is used for every running timer, so all live intervals are measured at
		// the same instant.
		long cnsNanos = System.nanoTime();
		for (ThreadTimer t : threadTimers.values()) {
			if (t.running) {
				nanos += cnsNanos - t.startNanos;
			}
		}
		return nanos;
	}

	/**
	 * Returns the sum of the per-thread timers of this stopwatch, in milliseconds.
	 *
	 * @param watchTag the stopwatch key
	 * @return the sum of per-thread durations in milliseconds
	 */
	public static long getParallelMillis(String watchTag) {
		return getWatch(watchTag).getParallelMillis();
	}

	/**
	 * Returns the sum of the per-thread timers of this stopwatch, in milliseconds.
	 *
	 * @return the sum of per-thread durations in milliseconds
	 */
	public long getParallelMillis() {
		return getParallelNanos() / NANOS_PER_MILLI;
	}

	/**
	 * Returns the per-thread accumulated time, in milliseconds, ordered by thread id.
	 *
	 * @return map of Java thread id to accumulated milliseconds
	 */
	public Map<Long, Long> getThreadMillis() {
		LinkedHashMap<Long, Long> result = new LinkedHashMap<>();
		long cnsNanos = System.nanoTime();
		threadTimers.keySet().stream().sorted().forEach(tid -> {
			ThreadTimer tt = threadTimers.get(tid);
			// An entry can be removed by a concurrent reset between listing the keys and this
			// lookup.
			if (tt == null) {
				return;
			}
			long nanos = tt.totalNanos.get() + (tt.running ? (cnsNanos - tt.startNanos) : 0);
			result.put(tid, nanos / NANOS_PER_MILLI);
		});
		return result;
	}

	/**
	 * Returns the number of distinct threads that participated in the parallel-timer samples.
	 *
	 * @return distinct thread count
	 */
	public int getThreadCount() {
		// Counts threads that ever started a timer since the last reset, including stopped ones.
		return threadTimers.size();
	}

	/**
	 * Prints the parallel time measurement of the {@code StopWatch} instance with the specified
	 * tag, followed by the accumulated time of each thread.
	 *
	 * @param watchTag the {@code StopWatch}'s key in the map with all the {@code StopWatch} instances
	 * @param label an extra string label to differentiate this print in the log
	 * @return the {@code StopWatch} instance
	 */
	public static StopWatch printThreadsTag(String watchTag, String label) {
		return getWatch(watchTag).printThreads(label);
	}

	/**
	 * Prints a summary of the per-thread accumulated time in milliseconds, one line per
	 * thread, ordered by thread id.
	 *
	 * @param label an extra string label to differentiate this print in the log
	 * @return the {@code StopWatch} instance
	 */
	public StopWatch printThreads(String label) {
		String txtLabel = (label != null && !label.isEmpty()) ? ("[" + label + "] ") : "";

		TestHelper.stdOut.println("[SWA]" + tag + " " + txtLabel
			+ "total: " + getParallelMillis() + " ms"
			+ ", threads: " + getThreadCount());

		for (Map.Entry<Long, Long> e : getThreadMillis().entrySet()) {
			TestHelper.stdOut.println("   thread " + e.getKey() + ": " + e.getValue() + " ms");
		}
		return this;
	}

	// -------------------------------------------------------------------------
	// Garbage collection statistics
	// -------------------------------------------------------------------------

	private static long currentGcTime() {
		// Only the collectors in the name set are summed; a collector under any other name
		// contributes nothing.
		return ManagementFactory.getGarbageCollectorMXBeans().stream()
			.filter(mbean -> GC_COLLECTOR_NAMES.contains(mbean.getName()))
			.map(mbean -> mbean.getCollectionTime())
			.reduce(0L, Long::sum);
	}

	private static long currentGcCount() {
		return ManagementFactory.getGarbageCollectorMXBeans().stream()
			.filter(mbean -> GC_COLLECTOR_NAMES.contains(mbean.getName()))
			.map(mbean -> mbean.getCollectionCount())
			.reduce(0L, Long::sum);
	}


  public static final String BUILD_LIB_DIR          = BUILD_PREFIX + " libdir";
  public static final String BUILD_LIB_FILE         = BUILD_PREFIX + " libfile";

  /**
   * Synchronized wrapper; iterating its keys needs a lock on the map itself, as done in
   * removeWatches and printReport.
   */
  private static Map<String, StopWatch> watches   = Collections.synchronizedMap(new LinkedHashMap<>());
  private long             accumulatedNanos;

  /**
   * Returns false on a state mismatch and logs only in debug mode; callers decide whether to
   * continue.
   */
  private boolean checkState(boolean expectedRunning, String strOpName) {
    // If we want stopwatch to be running
    if ((expectedRunning && !running)
      // If we want stopwatch to be stopped
        || (!expectedRunning && running)) {
      if (DVTLogger.INSTANCE.isDebugMode()) {
        DVTLogger.INSTANCE
            .logDebug(strOpName + ": stopwatch " + (running ? "is" : "is not") + " running for tag '" + tag + "'");
      }
      return false;
    }
    return true;
  }

  private boolean checkParallelState(boolean expectedRunning, String strOpName, boolean timerRunning) {
    if ((expectedRunning && !timerRunning)
        || (!expectedRunning && timerRunning)) {
      if (DVTLogger.INSTANCE.isDebugMode()) {
        DVTLogger.INSTANCE.logDebug(strOpName + ": stopwatch "
            + (timerRunning ? "is" : "is not") + " running for tag '" + tag + "'");
      }
      return false;
    }
    return true;
  }


  /**
   * Static method for starting a stopwatch with a given tag. If such a watch does not exist yet, one is created.
   */
  public static StopWatch start(String tag) {
    return getWatch(tag).start();
  }


  public static StopWatch stop(String strTag) {
    return getWatch(strTag).stop();
  }


  public static StopWatch reset(String strTag) {
    return getWatch(strTag).reset();
  }

  /**
   *
   * Returns the time spent executing outside of Garbage Collection code (when measurements are enabled)
   */
  public static long getNonGcMillis(String strTag) {
    return getWatch(strTag).getNonGcMillis();
  }


  /**
   * Returns the time spent executing outside of Garbage Collection code (when measurements are enabled)
   */
  public long getNonGcMillis() {
    if (TestHelper.isPluginPathSet() && !TestHelper.isPerformanceTest()) {
      // getGcNanos returns milliseconds, since GarbageCollectorMXBean.getCollectionTime is in ms,
      // so units match despite the name.
      return getElapsedMillis() - getGcNanos();
    } else {
      return getElapsedMillis();
    }
  }

  /**
   *
   * Returns the time spent in Garbage Collection (when measurements are enabled)
   */
  public static long getGcNanos(String strTag) {
    return getWatch(strTag).getGcNanos();
  }


  /**
   * Returns the time spent in garbage collection
   */
  public long getGcNanos() {
    if (TestHelper.isPluginPathSet() && !TestHelper.isPerformanceTest()) {
      return gcTimeTotal + (running ? (gcCollectionTime() - gcTimeAtStart) : 0);
    } else {
      return 0;
    }
  }

  /**
   * Retrieves the number of GC operations that have occured since the stopwatch was started
   */
  public long getGcCountSinceStart() {
    if (TestHelper.isPluginPathSet() && !TestHelper.isPerformanceTest()) {
      return gcCountTotal + (running ? (gcCollectionCount() - gcCountAtStart) : 0);
    } else {
      return 0;
    }
  }


  public static String getElapsedString(String strTag) {
    return getWatch(strTag).getElapsedString();
  }


  public String getElapsedString() {
    return formatDuration(getElapsedMillis());
  }


  public static StopWatch printWatch(String strTag, String strTagPrefix) {
    return getWatch(strTag).print(strTagPrefix);
  }


  public StopWatch print(String strTagPrefix) {
    String label = "";
    if ((strTagPrefix != null) && !strTagPrefix.isEmpty()) {
      label = "[" + strTagPrefix + "] ";
    }

    // Only logs in debug mode if the watch is running; the printed value still includes the
    // running interval.
    checkState(false, "PRINT");

    TestHelper.stdOut.println("[SW]" + tag + " " + label + getElapsedMillis() + " ms");

    return this;
  }

  /**
   * Print parallel-timing summary: total parallel time summed across threads, number of
   * threads, and per-thread breakdown in milliseconds.
   */
  public static StopWatch printSummary(String strTag, String strTagPrefix) {
    return getWatch(strTag).printSummary(strTagPrefix);
  }

  public StopWatch printSummary(String strTagPrefix) {
    String label = "";
    if ((strTagPrefix != null) && !strTagPrefix.isEmpty()) {
      label = "[" + strTagPrefix + "] ";
    }

    long totalNanos = getParallelNanos();
    // The total is truncated to ms once, so it can differ from the sum of the per-thread ms
    // values.
    long totalMs = totalNanos / NANOS_PER_MILLI;

    TestHelper.stdOut.println("[SWA]" + tag + " " + label
        + "total: " + totalMs + " ms"
        + ", threads: " + getThreadCount());

    Map<Long, Long> threads = getThreadMillis();
    for (Map.Entry<Long, Long> e : threads.entrySet()) {
      TestHelper.stdOut.println("   thread " + e.getKey() + ": " + e.getValue() + " ms");
    }

    return this;
  }

  /**
   * Sums cumulative collection time in milliseconds over the selected beans; a bean reporting -1
   * (unsupported) would lower the sum.
   */
  private static long gcCollectionTime() {
    return ManagementFactory.getGarbageCollectorMXBeans().stream()
        .filter(b -> GC_COLLECTOR_NAMES.contains(b.getName()))
        .map(GarbageCollectorMXBean::getCollectionTime)
        .reduce(0L, Long::sum);
  }

  private static long gcCollectionCount() {
    return ManagementFactory.getGarbageCollectorMXBeans().stream()
        .filter(b -> GC_COLLECTOR_NAMES.contains(b.getName()))
        .map(GarbageCollectorMXBean::getCollectionCount)
        .reduce(0L, Long::sum);
  }

	public static StopWatch get(String tag) {
		return getWatch(tag);
	}
}
