/*
 * Schedules thread-dump sampling on one background thread and writes each sample, plus timestamped
 * event notes, into a zip file with a single entry. A start call first stops any earlier session,
 * builds a RunnableThreadDumpGenerator and schedules it at a fixed rate. The static fields
 * scheduledTask and generator hold that one session, and pause, resume, logEvent and stop all act
 * on it. The generator opens the zip on its first write, drains queued events before each sample
 * and cancels its own task once a sample-count or size limit is hit. stop closes the zip and
 * returns its absolute path, and a shutdown hook calls it at JVM exit.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

/**
 * Periodically collects thread dumps into a zip file <br>
 * For testing, call the start() and the stop() methods before/after invoking the method<br>
 * You can also provide a String to identify the dump by (see with()),<br>
 * else the dump will be named with a timestamp
 *
 */
@SuppressWarnings("nls")
public enum DVTThreadDumpCollector {
	INSTANCE;
	/**
	 * Format for default names: a timestamp followed by the dump suffix.
	 */
	private final static String fileNameFormat = "%s" + ThreadDumpCollectorConstantsCommon.dumpFileSuffix;
	/**
	 * A single worker thread, so samples never run in parallel and run() never overlaps itself.
	 */
	private static final ScheduledExecutorService executor;
	/**
	 * The one active schedule; it is replaced on every start or resume and cancelled by pause,
	 * stop and the generator itself.
	 */
	private static ScheduledFuture<?> scheduledTask;
	private static RunnableThreadDumpGenerator generator;
	static {
		executor = Executors.newSingleThreadScheduledExecutor();
		// At JVM exit the open zip is finished through stop() so its central directory gets
		// written, then the worker thread is released.
		Runtime.getRuntime().addShutdownHook(new Thread(() ->
		{
			try {
				stop();
				executor.shutdown();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}));
	}

	/**
	 * Fluent settings for one session; nothing starts until start2() is called, and resume2()
	 * applies only the timing, resume message and counter reset to the current session.
	 */
	public static class SettingsBuilder {
		private long delayMs = ThreadDumpCollectorConstantsCommon.defaultDelayMs;
		private long periodMs = ThreadDumpCollectorConstantsCommon.defaultPeriodMs;
		private TimeUnit timeUnit = ThreadDumpCollectorConstantsCommon.defaultTimeUnit;
		/**
		 * The timestamp is taken when the builder is created, not when start2() runs.
		 */
		private String fileName = timestampedFileName();
		private String subDirectory;
		private String prefix = "";
		/**
		 * Passed on as the size limit in MB at which collection stops; 0 disables the check.
		 */
		private float minSizeMb = 0;
		/**
		 * 0 means no limit on the number of samples.
		 */
		private int maxIterations;
		private String resumeMessage = "";
		private boolean counterResetOnResume = false;
		private int maxLines = Integer.MAX_VALUE;

		public SettingsBuilder setDelayMs(long delayMs) {
			this.delayMs = delayMs;
			return this;
		}

		public SettingsBuilder setPeriodMs(long periodMs) {
			this.periodMs = periodMs;
			return this;
		}

		public SettingsBuilder setTimeUnit(TimeUnit timeUnit) {
			this.timeUnit = timeUnit;
			return this;
		}

		public SettingsBuilder setFileName(String fileName) {
			this.fileName = fileName;
			return this;
		}

		/**
		 * Joins the parts with dots: with the build flag set, language server id <id>, prefix
		 * "incremental" and file name F give "<id>.incremental.F"; with neither id nor prefix the
		 * result is just F.
		 */
		private String composeFileName() {
			StringBuilder fileNameFormat = new StringBuilder();
			if (DVTStartupConstants.buildRunning.get()) {
				fileNameFormat.append(ThreadDumpCollectorConstants.getLanguageServerId()).append('.');
			}
			if (!prefix.isEmpty()) {
				fileNameFormat.append(prefix).append('.');
			}
			fileNameFormat.append(fileName);
			return fileNameFormat.toString();
		}

		public SettingsBuilder setSubDirectory(String subDirectory) {
			this.subDirectory = subDirectory;
			return this;
		}

		public SettingsBuilder setPrefix(String fileNamePrefix) {
			this.prefix = fileNamePrefix;
			return this;
		}

		public SettingsBuilder setMinSizeMb(float minSizeMb) {
			this.minSizeMb = minSizeMb;
			return this;
		}

		public SettingsBuilder setMaxIterations(int maxIterations) {
			this.maxIterations = maxIterations;
			return this;
		}

		public SettingsBuilder setResumeMessage(String message) {
			this.resumeMessage = message;
			return this;
		}

		/** The number of stack frames written per thread. */
		public SettingsBuilder maxLines(int maxLines) {
			this.maxLines = maxLines;
			return this;
		}

		public SettingsBuilder enableCounterReset() {
			this.counterResetOnResume = true;
			return this;
		}

		/**
		 * The directory is the profiling dir, with subDirectory added as a child when set; returns
		 * false if scheduling failed.
		 */
		public boolean start2() {
			String configuredDir = ThreadDumpCollectorConstants.getProfilingDir();
			if (this.subDirectory != null) {
				configuredDir = configuredDir + File.separator + subDirectory;
			}

			return DVTThreadDumpCollector.startCollection(delayMs, periodMs, timeUnit, composeFileName(), configuredDir, minSizeMb,
					maxIterations, maxLines);
		}

		public void resume2() {
			DVTThreadDumpCollector.resumeCollection(delayMs, periodMs, timeUnit, resumeMessage, counterResetOnResume);
		}
	}

	/**
	 * Entry point for a customised session: chain setters, then call start2().
	 */
	public static SettingsBuilder with() {
		return new SettingsBuilder();
	}

	/**
	 * Starts a session with default timing, a timestamped file in the profiling dir, no size or
	 * sample limit and full stack depth.
	 */
	public static boolean start() {
		return startCollection(ThreadDumpCollectorConstantsCommon.defaultDelayMs, ThreadDumpCollectorConstantsCommon.defaultPeriodMs,
				ThreadDumpCollectorConstantsCommon.defaultTimeUnit, timestampedFileName(), ThreadDumpCollectorConstants.getProfilingDir(), 0, 0, Integer.MAX_VALUE);
	}

	/**
	 * Events go to the generator's queue and reach the zip only at its next run or when closeDump
	 * flushes them; before any session has started they are dropped.
	 */
	public static void logEvent(String eventText) {
		if (generator != null) {
			generator.enqueueEvent(eventText);
		}
	}

	/**
	 * @param periodMs The amount of time in milliseconds between thread dumps
	 * @param resumeMessage Event text logged after resuming
	 */
	public static void resume(long periodMs, String resumeMessage) {
		resumeCollection(0L, periodMs, TimeUnit.MILLISECONDS, resumeMessage, false);
	}

	public static void pause() {
		pause("");
	}

	/**
	 * The caller's stack trace is recorded so the dump shows who paused it. Cancelling keeps the
	 * generator and its open zip, so a resume continues the same file, while isRunning() reports
	 * false in the meantime.
	 */
	public static void pause(String pauseMessage) {
		final String caller = Arrays.stream(Thread.currentThread().getStackTrace()).map(StackTraceElement::toString)
				.collect(Collectors.joining("\n\tat "));
		logEvent(String.format("Thread Dump *PAUSED* (" + pauseMessage + ") from:\n %s", caller));

		if (scheduledTask != null) {
			scheduledTask.cancel(true);
		}
	}

	public static boolean isRunning() {
		if (scheduledTask == null || scheduledTask.isCancelled() || scheduledTask.isDone()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the zip's absolute path, or "" if no session was ever started, nothing was written
	 * yet, or closing failed. A second call after a close returns the same path, because closeDump
	 * checks its stopped flag.
	 */
	public static String stop() {
		try {
			if (scheduledTask == null) {
				return "";
			}
			scheduledTask.cancel(true);
			return generator.closeDump();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		}
	}

	/**
	 * Builds the default file name from the current local time using the shared timestamp pattern.
	 */
	private final static String timestampedFileName() {
		final ZonedDateTime now = Instant.now().atZone(ZoneId.systemDefault());
		final String timestamp = now.format(DateTimeFormatter.ofPattern(ThreadDumpCollectorConstantsCommon.timestampPattern));
		return String.format(fileNameFormat, timestamp);
	}

	/**
	 * @param delayMs Initial delay in the unit of time specified
	 * @param periodMs The period between successive executions
	 * @param timeUnit The unit of time in which delay and period are specified
	 * @param fileName Name of the file that the dump will be written to
	 * @param directory Path of the directory where the dump will be written
	 * @param maxSizeMb File size in MB at which collection stops, 0 for no limit
	 * @param maxIterationCount Maximum number of dumps, 0 for no limit
	 * @return True if the operation succeeded and false otherwise
	 */
	private static boolean startCollection(long delayMs, long periodMs, TimeUnit timeUnit, String fileName, String directory, float maxSizeMb,
			int maxIterationCount, int maxStackDepth) {
		// Stopping first closes the previous generator's zip before the field is overwritten.
		try {
			stop(); // stop any running collection

			generator = new RunnableThreadDumpGenerator(fileName, directory, maxSizeMb, maxIterationCount, maxStackDepth);

			final String caller = Arrays.stream(Thread.currentThread().getStackTrace()).map(StackTraceElement::toString)
					.collect(Collectors.joining("\n\tat "));
			// Logged after the new generator is assigned, so the STARTED note lands in the new
			// file's queue and is written at its first run.
			logEvent(String.format("Thread Dump *STARTED* (%d interval, %d delay) from:\n %s", periodMs, delayMs, caller));

			scheduledTask = executor.scheduleAtFixedRate(generator, delayMs, periodMs, timeUnit);
			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/**
	 * Does nothing unless a session was started. It reuses the same generator, so the sample count
	 * carries over unless resetCounter clears it, which gives a fresh maxIterations budget.
	 */
	private static void resumeCollection(long delayMs, long periodMs, TimeUnit timeUnit, String resumeMessage, boolean resetCounter) {
		if (scheduledTask == null) {
			return;
		}
		scheduledTask.cancel(true);
		if (resetCounter) {
			generator.resetSampleCount();
		}
		scheduledTask = executor.scheduleAtFixedRate(generator, delayMs, periodMs, timeUnit);
		final String caller = Arrays.stream(Thread.currentThread().getStackTrace()).map(StackTraceElement::toString)
				.collect(Collectors.joining("\n\tat "));
		logEvent(String.format("Thread Dump *RESUMED* (%d interval, %d delay) from:\n %s", periodMs, delayMs, caller));
		logEvent(resumeMessage);
	}

	/**
	 * Runnable that the executor calls once per period; it holds the open zip, the sample count
	 * and the queue of pending event notes for one session.
	 */
	private static class RunnableThreadDumpGenerator implements Runnable {
		/**
		 * The size check runs only on every fifth sample.
		 */
		private final static int checkInterval = 5;
		private int sampleCount;
		private String fileName;
		private String directory;
		/**
		 * A concurrent queue, because logEvent may enqueue from any thread while run drains the
		 * queue on the worker thread.
		 */
		private Queue<String> pendingEvents = new ConcurrentLinkedQueue<>();
		private float sizeLimitMb;
		private int maxSamples;
		private ZipOutputStream zipStream;
		/**
		 * Set once closeDump has run; after that every write is ignored.
		 */
		private boolean stopped;
		private int maxStackDepth;

		public RunnableThreadDumpGenerator(String fileName, String directory, float maxSize, int maxIterCount, int maxStackDepth) {
			this.maxStackDepth = maxStackDepth;
			this.fileName = fileName;
			this.directory = directory;
			this.sizeLimitMb = maxSize;
			this.maxSamples = maxIterCount;
		}

		public void resetSampleCount() {
			this.sampleCount = 0;
		}

		@Override
		public void run() {
			try {
				// cancel(true) interrupts the worker thread; a set flag here ends the run without
				// writing anything.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				flushEvents();
				sampleThreads();
				if (reachedMaxSamples() || exceedsSizeLimit()) {
					DVTThreadDumpCollector.scheduledTask.cancel(true);
					return;
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		private void flushEvents() {
			StringBuilder dumpText = new StringBuilder();
			while (!pendingEvents.isEmpty()) {
				String event = pendingEvents.poll();
				dumpText.append('[').append("Thread Dumps" + " Event : " + event).append(']').append("\n\n");
			}
			writeToZip(dumpText.toString());
		}

		/**
		 * Writes one block headed by the sampling time, then for each live thread its quoted name,
		 * its state and up to maxStackDepth frames. The count rises even when the write was
		 * skipped.
		 */
		private void sampleThreads() {
			StringBuilder dumpText = new StringBuilder();
			final Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
			dumpText.append('[').append("Thread Dumps @").append(' ').append(timeStamp).append(']').append("\n\n");

			final ThreadMXBean bean = ManagementFactory.getThreadMXBean();

			// Integer.MAX_VALUE as depth asks for full stacks; entries are null for threads that ended
			// between the two calls.
			for (final ThreadInfo threadDump : bean.getThreadInfo(bean.getAllThreadIds(), maxStackDepth)) {
				if (threadDump != null) {
					dumpText.append('"').append(threadDump.getThreadName()).append("\": ").append(threadDump.getThreadState());
					Stream.of(threadDump.getStackTrace()).forEach((StackTraceElement element) -> dumpText.append("\n    at ")
							.append(formatFrame(element)));
					dumpText.append("\n\n");
				}
			}
			writeToZip(dumpText.toString());
			sampleCount++;
		}

		/**
		 * Renders a frame as "(Native Method)"; as "(Foo.java:12)" when both file and a
		 * non-negative line are known; as "(Foo.java)" when only the file is known; otherwise as
		 * "(Unknown Source)".
		 */
		private String formatFrame(final StackTraceElement frame) {
			return frame.getClassName() + "." + frame.getMethodName()
					+ (frame.isNativeMethod() ? "(Native Method)"
							: (frame.getFileName() != null) && (frame.getLineNumber() >= 0)
									? "(" + frame.getFileName() + ":" + frame.getLineNumber() + ")"
									: (frame.getFileName() != null) ? "(" + frame.getFileName() + ")" : "(Unknown Source)");
		}

		/**
		 * Synchronized with closeDump, since run writes on the worker thread while stop may close
		 * from another thread. The zip is opened lazily on first write, so nothing is created on
		 * disk before the first run or the close flush.
		 */
		private synchronized void writeToZip(String contents) {
			try {
				if (stopped) {
					return;
				}
				if (zipStream == null) {
					// Adds the dump suffix only once, so a builder name such as "incremental.X"
					// gains it here; the same name is later used for size checks and for the
					// returned path.
					if (!fileName.endsWith(ThreadDumpCollectorConstantsCommon.dumpFileSuffix)) {
						fileName += ThreadDumpCollectorConstantsCommon.dumpFileSuffix;
					}
					File outputFile = new File(directory, this.fileName);
					if (!outputFile.exists()) {
						// Creates the target directory along with any missing parents.
						outputFile.getParentFile().mkdirs();
					}
					zipStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile.getAbsolutePath())));
					// All samples and events go into this one entry.
					zipStream.putNextEntry(new ZipEntry("thread_dumps.log"));
				}

				// Encoded with the platform default charset.
				byte[] content = contents.getBytes();
				// Checked right before writing so that a task cancelled during a run stops
				// writing.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				zipStream.write(content, 0, content.length);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		private boolean reachedMaxSamples() {
			// For example, with maxSamples 3 this becomes true once sampleCount reaches 3, so the
			// third sample is the last; 0 or a negative value disables the limit.
			if (maxSamples > 0 && this.sampleCount >= maxSamples) {
				return true;
			}
			return false;
		}

		private boolean exceedsSizeLimit() {
			if (this.sizeLimitMb == 0) {
				return false;
			}
			// run increments the count before this check, so the file is measured after samples 1,
			// 6, 11 and so on; after a reset the next check again falls on sample 1.
			if ((this.sampleCount - 1) % checkInterval != 0) {
				return false;
			}

			File dumpFile = new File(directory, this.fileName);
			// Integer division of the byte size gives whole megabytes: a 2.9 MB file counts as 2,
			// which meets a limit of 2 but not a limit of 3.
			float dumpSizeMb = FileUtils.sizeOf(dumpFile) / (1024 * 1024);
			if (dumpSizeMb < sizeLimitMb) {
				return false;
			}
			return true;
		}

		public void enqueueEvent(String eventText) {
			// Each note is stamped with the time it was queued, not the time it is written.
			pendingEvents.add(eventText + " @ " + new Timestamp(System.currentTimeMillis()));
		}

		/**
		 * Returns the closed zip's absolute path, or "" if nothing was ever written or closing
		 * failed. The STOPPED note with the caller's stack is queued first and is flushed only
		 * when at least one sample was taken. stopped is set in finally, so even a failed close
		 * blocks further writes.
		 */
		public synchronized String closeDump() {
			try {
				if (zipStream == null) {
					return "";
				}
				if (stopped) {
					return new File(directory, fileName).getAbsolutePath();
				}
				final String caller = Arrays.stream(Thread.currentThread().getStackTrace()).map(StackTraceElement::toString)
						.collect(Collectors.joining("\n\tat "));
				enqueueEvent(String.format("Thread Dump *STOPPED* from:\n %s", caller));
				if (this.sampleCount > 0) {
					// allow flushing new events enqueued to the dump, once the process was stopped
					flushEvents();
				}
				zipStream.closeEntry();
				zipStream.finish();
				zipStream.close();
				return new File(directory, fileName).getAbsolutePath();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				return "";
			} finally {
				stopped = true;
			}
		}
	}

	/**
	 * Same shape as fileNameFormat; used by defaultFileName.
	 */
	private static final String zipNameFormat = "%s" + ThreadDumpCollectorConstants.dumpFileSuffix;

	private static RunnableThreadDumpGenerator dumpGenerator;

	private final static String defaultFileName() {
		ZonedDateTime zonedDateTime = Instant.now().atZone(ZoneId.systemDefault());
		return String.format(zipNameFormat,
		        zonedDateTime.format(DateTimeFormatter.ofPattern(ThreadDumpCollectorConstants.timestampPattern)));
	}

	/**
	 * Works like startCollection, but keeps its generator in dumpGenerator, always takes full
	 * stacks and returns false after logging any exception.
	 */
	private static boolean startDumping(long delay, long interval, TimeUnit timeUnit, String fileName,
	        String directory, float sizeLimitMb, int maxDumps) {
		try {
			// destroy previous session if any
			stop();

			dumpGenerator = new RunnableThreadDumpGenerator(fileName, directory, sizeLimitMb, maxDumps, Integer.MAX_VALUE);

			String callerStack = Arrays.stream(Thread.currentThread().getStackTrace()).map(StackTraceElement::toString)
			        .collect(Collectors.joining("\n\tat "));
			logEvent(String.format("Thread Dump *STARTED* (%d interval, %d delay) from:\n %s", interval, delay,
			        callerStack));

			scheduledTask = executor.scheduleAtFixedRate(dumpGenerator, delay, interval, timeUnit);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

		return true;
	}

	/**
	 * Works like resumeCollection, but acts on dumpGenerator.
	 */
	private static void resumeDumping(long delay, long interval, TimeUnit timeUnit, String note,
	        boolean resetDumpCount) {
		if (scheduledTask == null)
			return;

		scheduledTask.cancel(true);

		if (resetDumpCount)
			dumpGenerator.resetSampleCount();

		scheduledTask = executor.scheduleAtFixedRate(dumpGenerator, delay, interval, timeUnit);

		String callerStack = Arrays.stream(Thread.currentThread().getStackTrace()).map(StackTraceElement::toString)
		        .collect(Collectors.joining("\n\tat "));
		logEvent(String.format("Thread Dump *RESUMED* (%d interval, %d delay) from:\n %s", interval, delay, callerStack));

		logEvent(note);
	}
}
