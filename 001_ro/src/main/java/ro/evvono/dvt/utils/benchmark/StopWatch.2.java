package ro.evvono.dvt.utils.benchmark;

import java.lang.management.GarbageCollectorMXBean;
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

/**
 * Named stopwatches kept in a static registry. Sequential start/stop timing is per watch and
 * unsynchronized; the parallel methods keep one timer per thread id.
 */
public final class StopWatch {

  // Constants used in DVT for tagging all measurements

  /**
   * The prefix for the tag used for measurements of BUILD
   */
  public static final String BUILD_PREFIX           = "[BUILD] ";

  /**
   * Tag used to measure the total time for BUILD
   */
  public static final String BUILD_TOTAL            = BUILD_PREFIX + " total";

  /**
   * Tag used to measure the time for elaboration portion of BUILD
   */
  public static final String BUILD_ELAB             = BUILD_PREFIX + " elab";

  /**
   * Tag used to measure the time for MixedMode portion of BUILD
   */
  public static final String BUILD_MIXED_MODE       = BUILD_PREFIX + " mixedmode";

  /**
   * Tag used to measure the total time spent in incremental build for a file
   */
  public static final String BUILD_INCREMENTAL      = BUILD_PREFIX + " incremental";

  public static final String BUILD_LIB_DIR          = BUILD_PREFIX + " libdir";
  public static final String BUILD_LIB_FILE         = BUILD_PREFIX + " libfile";

  public static final String SIM_TOTAL              = "[SIM] total";

  /**
   * The prefix for the tag used for measurements of the CLI part
   */
  public static final String DVT_CLI_PREFIX             = "[DVT-CLI] ";
  public static final String DVT_CLI_CHECK_FILES        = DVT_CLI_PREFIX + " checkfiles";
  public static final String DVT_CLI_CREATE_BUILD_FILES = DVT_CLI_PREFIX + " createbuildfiles";
  public static final String DVT_CLI_DELETE_OLD_PROJECT_FILES =  DVT_CLI_PREFIX + " deleteoldprojectfiles";
  public static final String DVT_CLI_CREATE_DOT_PROJECT = DVT_CLI_PREFIX + " createdotproject";
  public static final String DVT_CLI_FS_CHECK           = DVT_CLI_PREFIX + " fscheck";
  public static final String DVT_CLI_COMPUTE_INCLUDE_AUTO_FILTERS = DVT_CLI_PREFIX + " computeincludeautofilters";
  public static final String DVT_CLI_APPLY_FILTERS      = DVT_CLI_PREFIX + " applyfilters";
  public static final String DVT_CLI_OPEN_PROJECT       = DVT_CLI_PREFIX + " openproject";
  public static final String DVT_CLI_REFRESH_PROJECT    = DVT_CLI_PREFIX + " refreshproject";
  public static final String DVT_CLI_CREATE_LINK_RESOURCES = DVT_CLI_PREFIX + " createlinkresources";

  // One million nanoseconds per millisecond
  public static final long NANOS_PER_MILLI = 1000000;

  /**
   * Synchronized wrapper; iterating its keys needs a lock on the map itself, as done in
   * removeWatches and printReport.
   */
  private static Map<String, StopWatch> watches   = Collections.synchronizedMap(new LinkedHashMap<>());

  /**
   * <p>
   * The set of {@link GarbageCollectorMXBean} names to be considered to determine the Garbage Collection time
   * </p>
   */
  private static final Set<String> GC_COLLECTOR_NAMES = Stream
      .of("Copy", "MarkSweepCompact", "PS Scavenge", "PS MarkSweep", "MarkSweepCompact", "G1 Old Generation",
          "ZGC Pauses")
      .collect(Collectors.toCollection(LinkedHashSet::new));

  /* --- Instance fields --- */

  private long             startNanos;
  private long             accumulatedNanos;
  private long             gcTimeAtStart;
  private long             gcTimeTotal;
  private long             gcCountAtStart;
  private long             gcCountTotal;
  private boolean          running;
  private final String     tag;

  /**
   * Per-thread timer that tracks when a thread started working and how much
   * it has accumulated so far.
   *
   * @see #startParallel()
   */
  static final class ThreadTimer {
    volatile long   startNanos;
    final AtomicLong accumulatedNanos = new AtomicLong(0L);
    volatile boolean running;
  }

  /** Accumulated parallel time across all finished parallel sections (nanos). */
  private final AtomicLong parallelNanos = new AtomicLong(0);

  /** Per-thread timers currently active or finished within this watch. */
  private final ConcurrentHashMap<Long, ThreadTimer> threadTimers = new ConcurrentHashMap<>();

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
   * Returns the StopWatch for the passed user tag. If a watch does not exist, a new one is created (kept in the watch
   * list)
   */
  public static StopWatch getWatch(String strTag) {
    if (strTag == null) {
      strTag = Thread.currentThread().getName();
    }
    StopWatch retVal = watches.get(strTag);
    if (retVal == null) {
      retVal = new StopWatch(strTag);
      // get then put under separate locks, so two threads can each create a watch for a new tag
      // and one instance is replaced.
      watches.put(strTag, retVal);
    }
    return retVal;
  }


  /**
   * Static method for starting a stopwatch with a given tag. If such a watch does not exist yet, one is created.
   */
  public static StopWatch start(String tag) {
    return getWatch(tag).start();
  }


  public StopWatch start() {
    // The result is ignored, so starting a running watch restarts the interval and the time since
    // the previous start is dropped.
    checkState(false, "START");
    running = true;
    startNanos = System.nanoTime();
    // GC snapshots are taken only when both TestHelper conditions hold; the same test guards every
    // GC read so the start and end values match.
    if (TestHelper.x() && !TestHelper.P()) {
      gcTimeAtStart = gcCollectionTime();
      gcCountAtStart = gcCollectionCount();
    }

    return this;
  }


  public static StopWatch stop(String strTag) {
    return getWatch(strTag).stop();
  }


  public StopWatch stop() {
    // Stopping a stopped watch is a no-op, so accumulated time is never counted twice.
    if (!checkState(true, "STOP")) {
      return this;
    }
    if (TestHelper.x() && !TestHelper.P()) {
      gcCountTotal += gcCollectionCount() - gcCountAtStart;
      gcTimeTotal += gcCollectionTime() - gcTimeAtStart;
    }
    // Adds only this interval; time from earlier start/stop pairs is kept, so the watch sums
    // several intervals.
    accumulatedNanos += System.nanoTime() - startNanos;
    running = false;
    return this;
  }


  public static StopWatch reset(String strTag) {
    return getWatch(strTag).reset();
  }


  public StopWatch reset() {
    running = false;
    startNanos = 0;
    accumulatedNanos = 0;
    gcTimeAtStart = 0;
    gcTimeTotal = 0;
    gcCountAtStart = 0;
    gcCountTotal = 0;
    // Also clears parallel timing, so per-thread totals start again from zero.
    parallelNanos.set(0L);
    threadTimers.clear();

    return this;
  }


  public static void removeWatches(String strStartOfTag) {
    if ((strStartOfTag == null) || strStartOfTag.isEmpty()) {
      // clear on the synchronized map is atomic by itself; iterating with removal needs the
      // explicit lock below.
      watches.clear();
    } else {
      synchronized(watches) {
        Iterator<String> keyIt = watches.keySet().iterator();
        while (keyIt.hasNext()) {
          String strTag = keyIt.next();
          if (strTag.startsWith(strStartOfTag)) {
            keyIt.remove();
          }
        }
      }
    }
  }


  public static long getElapsedNanos(String strTag) {
    return getWatch(strTag).getElapsedNanos();
  }


  public long getElapsedNanos() {
    // Includes the current interval while running, so it can be read without stopping.
    return accumulatedNanos + (running ? (System.nanoTime() - startNanos) : 0);
  }


  public static long getElapsedMillis(String strTag) {
    return getWatch(strTag).getElapsedMillis();
  }


  public long getElapsedMillis() {
    // Integer division truncates, e.g. 1,999,999 ns gives 1 ms.
    return getElapsedNanos() / NANOS_PER_MILLI;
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
    if (TestHelper.x() && !TestHelper.P()) {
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
    if (TestHelper.x() && !TestHelper.P()) {
      return gcTimeTotal + (running ? (gcCollectionTime() - gcTimeAtStart) : 0);
    } else {
      return 0;
    }
  }


  /**
   * Retrieves the number of GC operations that have occured since the stopwatch was started
   */
  public static long getGcCount(String strTag) {
    return getWatch(strTag).getGcCountSinceStart();
  }

  /**
   * Retrieves the number of GC operations that have occured since the stopwatch was started
   */
  public long getGcCountSinceStart() {
    if (TestHelper.x() && !TestHelper.P()) {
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


  // Formats an amount of time as a String with the biggest time unit that is non-zero. Ex: "12s.345ms" or "1m:08s" 
  public static String formatDuration(final long durationMillis) {
    long totalSecs = durationMillis / 1000;
    long mins = totalSecs / 60;
    long hrs = mins / 60;
    long millis = durationMillis - (totalSecs * 1000);
    long secs = totalSecs - (mins * 60);
    mins = mins - (hrs * 60);

    if (hrs > 0) {
      return String.format("%01dh:%02dm:%02ds", hrs, mins, secs);
    } else if (mins > 0) {
      return String.format("%01dm:%02ds", mins, secs);
    } else if (secs > 0) {
      return String.format("%01ds.%03dms", secs, millis);
    }

    return String.format("%01d ms", millis);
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

    TestHelper.b.println("[SW]" + tag + " " + label + getElapsedMillis() + " ms");

    return this;
  }


  public static void printReport(String strStartOfTag) {
    if (strStartOfTag == null) {
      strStartOfTag = "";
    }
    TestHelper.b.println("========== StopWatch report ==========");
    synchronized (watches) {
      for (String strTag : watches.keySet()) {
        if (strTag.startsWith(strStartOfTag)) {
          // printWatch calls getWatch, which takes the map lock again; this is reentrant, and the
          // key already exists, so nothing is inserted during iteration.
          printWatch(strTag, "");
        }
      }
    }
    TestHelper.b.println("======================================");
  }

  // ── Parallel-timing instance methods ────────────────────────────────────

  /**
   * Start a per-thread timer for the current thread. Use paired with
   * {@link #stopParallel()}.
   */
  public StopWatch startParallel() {
    long tid = Thread.currentThread().getId();
    // Keyed by thread id, so a thread's timer is created once and reused across sections until
    // reset.
    ThreadTimer timer = threadTimers.computeIfAbsent(tid, k -> new ThreadTimer());
    // A second start on the same thread without a stop is ignored, keeping the first start time.
    if (!checkParallelState(false, "START_PARALLEL", timer.running)) {
      return this;
    }
    timer.startNanos = System.nanoTime();
    timer.running = true;
    return this;
  }

  /** Static convenience: get or create watch by tag, then call startParallel(). */
  public static StopWatch startParallel(String tag) {
    return getWatch(tag).startParallel();
  }

  /**
   * Stop the per-thread timer started by {@link #startParallel()} and
   * accumulate the elapsed time.
   */
  public StopWatch stopParallel() {
    long tid = Thread.currentThread().getId();
    ThreadTimer timer = threadTimers.get(tid);
    // Stopping on a thread that never started is a no-op.
    if (timer == null) {
      return this;
    }
    if (!checkParallelState(true, "STOP_PARALLEL", timer.running)) {
      return this;
    }
    long elapsed = System.nanoTime() - timer.startNanos;
    // The same interval goes into both the thread's total and the aggregate, so the aggregate
    // equals the sum of finished per-thread totals.
    timer.accumulatedNanos.addAndGet(elapsed);
    timer.running = false;
    // accumulate into the aggregate parallel total
    parallelNanos.addAndGet(elapsed);
    return this;
  }

  /** Static convenience: stop parallel timer for the given watch tag. */
  public static StopWatch stopParallel(String tag) {
    return getWatch(tag).stopParallel();
  }

  /**
   * Returns the total time (in nanoseconds) that was spent inside
   * parallel regions (between {@link #startParallel()} and {@link #stopParallel()}),
   * summed across all threads that participated.
   */
  public long getParallelNanos() {
    // sum accumulated across all threads + any currently-running sections
    long total = parallelNanos.get();
    long now = System.nanoTime();
    // Sums time across threads, so it can exceed wall-clock time, e.g. four threads busy for 1 s
    // give 4 s.
    for (ThreadTimer timer : threadTimers.values()) {
      if (timer.running) {
        total += now - timer.startNanos;
      }
    }
    return total;
  }

  /** Static convenience. */
  public static long getParallelNanos(String tag) {
    return getWatch(tag).getParallelNanos();
  }

  /** Returns the total parallel time in milliseconds. */
  public long getParallelMillis() {
    return getParallelNanos() / NANOS_PER_MILLI;
  }

  /** Returns the total parallel time in milliseconds for a watch tag. */
  public static long getParallelMillis(String tag) {
    return getWatch(tag).getParallelMillis();
  }

  /**
   * Returns a map of thread-id → total millis of parallel work for each thread
   * that participated since the last {@link #reset()}.
   */
  public Map<Long, Long> getThreadMillis() {
    LinkedHashMap<Long, Long> result = new LinkedHashMap<>();
    long now = System.nanoTime();
    // Sorted by thread id so output order is stable; the null check covers a timer removed by a
    // concurrent reset.
    threadTimers.keySet().stream().sorted().forEach(tid -> {
      ThreadTimer timer = threadTimers.get(tid);
      if (timer == null) {
        return;
      }
      long nanos = timer.accumulatedNanos.get();
      if (timer.running) {
        nanos += (now - timer.startNanos);
      }
      result.put(tid, nanos / NANOS_PER_MILLI);
    });
    return result;
  }

  /** Returns the number of threads that called {@link #startParallel()}. */
  public int getThreadCount() {
    // Counts threads that ever started since the last reset, including those now stopped.
    return threadTimers.size();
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

    TestHelper.b.println("[SWA]" + tag + " " + label
        + "total: " + totalMs + " ms"
        + ", threads: " + getThreadCount());

    Map<Long, Long> threads = getThreadMillis();
    for (Map.Entry<Long, Long> e : threads.entrySet()) {
      TestHelper.b.println("   thread " + e.getKey() + ": " + e.getValue() + " ms");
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

}
