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
 * Process-wide collector: a single session at a time, with state held in static fields and driven
 * by one scheduler thread.
 */
public enum DVTThreadDumpCollector {
	INSTANCE;

	private static final String zipNameFormat = "%s" + ThreadDumpCollectorConstants.threadDumpSuffix;
	/**
	 * A single thread means dump runs never overlap each other. Public calls from other threads
	 * still race on scheduledTask and dumpGenerator.
	 */
	private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private static ScheduledFuture<?> scheduledTask;
	private static RunnableThreadDumpGenerator dumpGenerator;

	public static class SettingsBuilder {
		private long delay = ThreadDumpCollectorConstants.defaultDelayMs;
		private long interval = ThreadDumpCollectorConstants.defaultPeriodMs;
		private TimeUnit timeUnit = ThreadDumpCollectorConstants.defaultTimeUnit;
		/**
		 * Evaluated when the builder is created, so the timestamp is the creation time, not the
		 * start time.
		 */
		private String fileName = defaultFileName();
		private String subDirectory;
		private String prefix = "";
		/**
		 * 0 (the default) disables the size check, and a maxDumps of 0 or less means no limit.
		 */
		private float sizeLimitMb;
		private int maxDumps;
		private String note = "";
		private boolean resetOnResume;

		public SettingsBuilder setDelay(long delay) {
			this.delay = delay;
			return this;
		}

		public SettingsBuilder setInterval(long interval) {
			this.interval = interval;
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
		 * Builds "[lsId.][prefix.]fileName". For example, with the prefix "incremental" and a
		 * non-forced build, this gives "incremental.<fileName>".
		 */
		private String buildFileName() {
			StringBuilder builder = new StringBuilder();

			if (DVTStartupConstants.forcedBuild.get())
				builder.append(ThreadDumpCollectorConstants.getLsId()).append('.');

			if (!prefix.isEmpty())
				builder.append(prefix).append('.');

			builder.append(fileName);

			return builder.toString();
		}

		public SettingsBuilder setSubDirectory(String subDirectory) {
			this.subDirectory = subDirectory;
			return this;
		}

		public SettingsBuilder setPrefix(String prefix) {
			this.prefix = prefix;
			return this;
		}

		public SettingsBuilder setSizeLimitMb(float sizeLimitMb) {
			this.sizeLimitMb = sizeLimitMb;
			return this;
		}

		public SettingsBuilder setMaxDumps(int maxDumps) {
			this.maxDumps = maxDumps;
			return this;
		}

		public SettingsBuilder setNote(String note) {
			this.note = note;
			return this;
		}

		public SettingsBuilder enableResetOnResume() {
			this.resetOnResume = true;
			return this;
		}

		/**
		 * Starting replaces any running session. A subDirectory given as null keeps the base dump
		 * directory.
		 */
		public boolean start() {
			String directory = ThreadDumpCollectorConstants.getDumpDirectory();
			if (subDirectory != null) {
				directory += File.separator + subDirectory;
			}

			return startDumping(delay, interval, timeUnit, buildFileName(), directory, sizeLimitMb, maxDumps);
		}

		/**
		 * Reuses the current generator and file. It does nothing when no session was ever started.
		 */
		public void resume() {
			resumeDumping(delay, interval, timeUnit, note, resetOnResume);
		}
	}

	public static SettingsBuilder with() {
		return new SettingsBuilder();
	}

	public static boolean start() {
		return startDumping(ThreadDumpCollectorConstants.defaultDelayMs, ThreadDumpCollectorConstants.defaultPeriodMs,
		        ThreadDumpCollectorConstants.defaultTimeUnit, defaultFileName(),
		        ThreadDumpCollectorConstants.getDumpDirectory(), 0, 0);
	}

	/**
	 * Events are queued and only written at the start of the next dump run, or when the session is
	 * stopped.
	 */
	public static void logEvent(String event) {
		if (dumpGenerator != null)
			dumpGenerator.addEvent(event);
	}

	public static void resume(long intervalMs, String note) {
		resumeDumping(0, intervalMs, TimeUnit.MILLISECONDS, note, false);
	}

	public static void pause() {
		pause("");
	}

	/**
	 * Records the caller's stack so the log shows who paused. The generator and its open file stay
	 * alive, so resume can continue the same zip.
	 */
	public static void pause(String note) {
		String callerStack = Arrays.stream(Thread.currentThread().getStackTrace()).map(StackTraceElement::toString)
		        .collect(Collectors.joining("\n\tat "));
		logEvent(String.format("Thread Dump *PAUSED* (%s) from:\n %s", note, callerStack));

		if (scheduledTask != null)
			scheduledTask.cancel(true);
	}

	public static boolean isRunning() {
		if (scheduledTask == null || scheduledTask.isCancelled() || scheduledTask.isDone())
			return false;

		return true;
	}

	/**
	 * Returns the absolute zip path, or "" if there was no session or closing failed. Callers
	 * treat "" as "not stopped".
	 */
	public static String stop() {
		try {
			if (scheduledTask == null)
				return "";

			scheduledTask.cancel(true);

			// Cancelling with interrupt lets a running dump bail out before writing.
			// closeAndGetPath is synchronized with writeEntry, so it cannot close the stream
			// mid-write.
			return dumpGenerator.closeAndGetPath();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return "";
	}

	private final static String defaultFileName() {
		ZonedDateTime zonedDateTime = Instant.now().atZone(ZoneId.systemDefault());
		return String.format(zipNameFormat,
		        zonedDateTime.format(DateTimeFormatter.ofPattern(ThreadDumpCollectorConstants.timestampPattern)));
	}

	/**
	 * Returns false if setup threw. On false, the previous session has already been stopped.
	 */
	private static boolean startDumping(long delay, long interval, TimeUnit timeUnit, String fileName,
	        String directory, float sizeLimitMb, int maxDumps) {
		try {
			// destroy previous session if any
			stop();

			dumpGenerator = new RunnableThreadDumpGenerator(fileName, directory, sizeLimitMb, maxDumps);

			String callerStack = Arrays.stream(Thread.currentThread().getStackTrace()).map(StackTraceElement::toString)
			        .collect(Collectors.joining("\n\tat "));
			logEvent(String.format("Thread Dump *STARTED* (%d interval, %d delay) from:\n %s", interval, delay,
			        callerStack));

			// Fixed rate: a slow dump delays the next run but never overlaps with it.
			scheduledTask = executor.scheduleAtFixedRate(dumpGenerator, delay, interval, timeUnit);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

		return true;
	}

	private static void resumeDumping(long delay, long interval, TimeUnit timeUnit, String note,
	        boolean resetDumpCount) {
		if (scheduledTask == null)
			return;

		// The old task is cancelled before rescheduling, so two tasks never share the generator.
		scheduledTask.cancel(true);

		if (resetDumpCount)
			dumpGenerator.resetDumpCount();

		scheduledTask = executor.scheduleAtFixedRate(dumpGenerator, delay, interval, timeUnit);

		String callerStack = Arrays.stream(Thread.currentThread().getStackTrace()).map(StackTraceElement::toString)
		        .collect(Collectors.joining("\n\tat "));
		logEvent(String.format("Thread Dump *RESUMED* (%d interval, %d delay) from:\n %s", interval, delay, callerStack));

		// The note is logged as an event after the RESUMED marker.
		logEvent(note);
	}

	static {
		// Closes the zip on JVM exit. Without this, an unfinished zip has no central directory and
		// cannot be read.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				stop();
				executor.shutdown();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}));
	}

	private static class RunnableThreadDumpGenerator implements Runnable {

		/**
		 * File size is checked only every 5th dump (dump 1, 6, 11, ...) to limit filesystem calls.
		 */
		private static final int sizeCheckInterval = 5;

		private int dumpCount;
		private String fileName;
		private String directory;
		private Queue<String> events = new ConcurrentLinkedQueue<>();
		private float sizeLimitMb;
		private int maxDumps;
		private ZipOutputStream zipStream;
		private boolean closed;

		public RunnableThreadDumpGenerator(String fileName, String directory, float sizeLimitMb, int maxDumps) {
			super();
			this.fileName = fileName;
			this.directory = directory;
			this.sizeLimitMb = sizeLimitMb;
			this.maxDumps = maxDumps;
		}

		public void resetDumpCount() {
			dumpCount = 0;
		}

		@Override
		public void run() {
			try {
				// A cancel with interrupt that arrives before the run starts skips it entirely.
				if (Thread.currentThread().isInterrupted())
					return;

				flushEvents();

				writeThreadDump();

				// The task stops itself once a limit is hit. The zip stays open until stop()
				// closes it.
				if (reachedMaxDumps() || sizeLimitReached())
					scheduledTask.cancel(true);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		private void flushEvents() {
			StringBuilder builder = new StringBuilder();
			while (!events.isEmpty()) {
				String event = events.poll();
				builder.append('[').append("Thread Dumps Event : " + event).append(']').append("\n\n");
			}

			writeEntry(builder.toString());
		}

		private void writeThreadDump() {
			StringBuilder builder = new StringBuilder();
			Timestamp ts = new Timestamp(System.currentTimeMillis());
			builder.append('[').append("Thread Dumps @").append(' ').append(ts).append(']').append("\n\n");

			ThreadMXBean tmx = ManagementFactory.getThreadMXBean();
			// Integer.MAX_VALUE asks for full stack depth. A thread that died after
			// getAllThreadIds yields null and is skipped.
			for (ThreadInfo ti : tmx.getThreadInfo(tmx.getAllThreadIds(), Integer.MAX_VALUE)) {
				if (ti != null) {
					builder.append('\"').append(ti.getThreadName()).append("\": ").append(ti.getThreadState());
					Stream.of(ti.getStackTrace()).forEach(t -> builder.append("\n    at ").append(formatFrame(t)));
					builder.append("\n\n");
				}
			}

			writeEntry(builder.toString());

			dumpCount++;
		}

		private String formatFrame(StackTraceElement frame) {
			String details = "Unknown Source";
			if (frame.isNativeMethod()) {
				details = "Native Method";
			} else if (frame.getFileName() != null && frame.getLineNumber() >= 0) {
				details = frame.getFileName() + ":" + frame.getLineNumber();
			} else if (frame.getFileName() != null) {
				details = frame.getFileName();
			}

			return frame.getClassName() + "." + frame.getMethodName() + "(" + details + ")";
		}

		/**
		 * Opens the zip lazily on the first write, so a session that never runs creates no file.
		 * Nothing is written once closed.
		 */
		private synchronized void writeEntry(String entry) {
			try {
				if (closed)
					return;

				if (zipStream == null) {
					// Adds the suffix if missing. For example, "2024-..." becomes
					// "2024-....thread_dump.zip"; a name that already ends in the suffix is kept
					// as is.
					if (!fileName.endsWith(ThreadDumpCollectorConstants.threadDumpSuffix)) {
						fileName = fileName + ThreadDumpCollectorConstants.threadDumpSuffix;
					}

					File file = new File(directory, fileName);
					if (!file.exists())
						file.getParentFile().mkdirs();

					zipStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath())));
					zipStream.putNextEntry(new ZipEntry("thread_dumps.log"));
				}

				byte[] report = entry.getBytes();

				// Checked after the stream is opened, so an interrupted run may leave the file
				// created but add no bytes.
				if (Thread.currentThread().isInterrupted())
					return;

				zipStream.write(report, 0, report.length);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		private boolean reachedMaxDumps() {
			if (maxDumps <= 0)
				return false;

			if (dumpCount >= maxDumps)
				return true;

			return false;
		}

		/**
		 * Uses integer MB, so 2.9 MB counts as 2 and still passes a limit of 2 as reached only at
		 * 2 MB or more. The check reads the compressed bytes already flushed to disk.
		 */
		private boolean sizeLimitReached() {
			if (sizeLimitMb == 0)
				return false;

			// dumpCount was just incremented, so this is true for dumps 1, 6, 11, ...
			if ((dumpCount - 1) % sizeCheckInterval != 0)
				return false;

			if (FileUtils.sizeOf(new File(directory, fileName)) / (1024 * 1024) < sizeLimitMb)
				return false;

			return true;
		}

		public void addEvent(String event) {
			events.add(event + " @ " + new Timestamp(System.currentTimeMillis()));
		}

		/**
		 * Idempotent: after the first close it only returns the path. closed is set even if
		 * closing failed, so later writes are dropped.
		 */
		public synchronized String closeAndGetPath() {
			try {
				if (zipStream == null)
					return "";

				if (closed)
					return new File(directory, fileName).getAbsolutePath();

				String callerStack = Arrays.stream(Thread.currentThread().getStackTrace()).map(StackTraceElement::toString)
				        .collect(Collectors.joining("\n\tat "));
				addEvent(String.format("Thread Dump *STOPPED* from:\n %s", callerStack));

				// The STOPPED event is flushed only if at least one dump was written.
				if (dumpCount > 0)
					flushEvents();

				zipStream.closeEntry();
				zipStream.finish();
				zipStream.close();

				return new File(directory, fileName).getAbsolutePath();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			} finally {
				closed = true;
			}

			return "";
		}

	}

}
