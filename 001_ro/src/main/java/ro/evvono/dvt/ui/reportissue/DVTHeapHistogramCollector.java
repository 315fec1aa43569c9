/*
 * Takes heap class histograms from the running JVM on request and writes each one as a numbered
 * entry into a timestamped zip file under the project's profiling directory. start,
 * collectLabeledSample and stopCollecting only flip or check the running flag on the caller's
 * thread and hand the real work to a single-threaded scheduler, whose tasks run one at a time in
 * the order they were scheduled, so the zip is opened, filled and closed in call order. The zip
 * stream and file names are shared between those tasks and a shutdown hook that closes any archive
 * still open when the JVM exits.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.text.CharacterIterator;
import java.text.MessageFormat;
import java.text.StringCharacterIterator;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.Utils;

/**
 * This class is responsible of collecting heap histograms on request and
 * grouping them into a zip archive.
 */
public class DVTHeapHistogramCollector {

	/**
	 * Registered as a JVM shutdown hook in the static initializer; closing the stream there
	 * finishes an archive left open because stopCollecting never ran.
	 */
	public class StopHook extends Thread {
		@Override
		public void run() {
			if (zipStream != null) {
				try {
					zipStream.closeEntry();
					zipStream.close();
				} catch (Exception ex) {
					DVTLogger.INSTANCE.logError(ex);
				}
			}
		}
	}

	/**
	 * Uses decimal steps of 1000 and keeps the sign while choosing the unit from the absolute
	 * value. Example: 1234567 reaches 1000000, so base becomes 1000000 with prefix M and the
	 * result is 1.235MB, formatted in the default locale; 999 gives 999B.
	 */
	private static String formatSize(long fileSize) {
		final long absoluteSize = Math.abs(fileSize);

		if (absoluteSize < 1000L) {
			return fileSize + "B";
		}

		// Starts at K; each further factor of 1000 moves one letter on.
		CharacterIterator currentPrefix = new StringCharacterIterator("KMGTPE");

		long base = 1000L, next = base * 1000L;

		while (absoluteSize >= next) {
			base = next;
			next = base * 1000L;
			currentPrefix.next();
		}

		return String.format("%.3f%cB", (double) fileSize / (double) base, currentPrefix.current());
	}

	private static long parseTotalSize(String histogramContent) {
		long size = 0;
		try {
			// Reads the fixed-width window of the 16 characters before the final one, drops spaces
			// and parses it as the total byte count; text there that is not a number yields 0.
			String sizeStr = histogramContent.substring(histogramContent.length() - 16, histogramContent.length() - 1);
			size = Long.parseLong(sizeStr.replace(" ", ""));
		} catch (NumberFormatException e) {
			// the total could not be parsed, report zero
		}
		return size;
	}

	private static String createZipFileName() {
		StringBuilder pathBuilder = new StringBuilder(FILE_PREFIX);
		// Local time to the millisecond, so archives started in different milliseconds get
		// different names.
		pathBuilder.append(Instant.now().atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern(FILE_TIMESTAMP_PATTERN)));
		pathBuilder.append(ZIP_EXTENSION);

		return pathBuilder.toString();
	}

	/**
	 * Example: index 3, label before and size 1234567 give 3_before_1.235MB.log; with an empty
	 * label the result is 3_1.235MB.log.
	 */
	private static String buildEntryName(int entryIndex, String entryLabel, long entrySize) {
		StringBuilder builder = new StringBuilder();
		if (!entryLabel.isEmpty()) {
			builder.append(entryIndex).append("_").append(entryLabel).append("_").append(formatSize(entrySize));
		} else {
			builder.append(entryIndex).append("_").append(formatSize(entrySize));
		}
		builder.append(LOG_EXTENSION);

		return builder.toString();
	}

	/**
	 * The current project's location wins over the default path, which wins over the working
	 * directory; the directory is created when missing and its path is returned either way.
	 */
	public static String getProfilingDir(String language) {
		String projectPath = ".";
		IPath path = Utils.getDefaultPath();
		if (path != null) {
			projectPath = path.toOSString();
		}

		IProject currentProject = DVTThreadDumpCollectorUIDelegate.getCurrentProject();
		if (currentProject != null) {
			projectPath = currentProject.getLocation().toOSString();
		}

		StringBuilder dirPathBuilder = new StringBuilder();
		dirPathBuilder.append(projectPath).append(PROFILING_DIR).append(language);

		File dir = new File(dirPathBuilder.toString());
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dirPathBuilder.toString();
	}

	public static void notifyFileCollected(String fileName) {
		// The popup text is the collector prefix followed by the zip name without its directory.
		DVTHeapHistogramCollectorDelegate.showInfoPopup(MessageFormat.format(HISTOGRAM_MESSAGE, "DVT Heap Histogram Collector: ", fileName));
	}

	public static DVTHeapHistogramCollector getInstance() {
		return INSTANCE;
	}

	/**
	 * Must stay declared before the static initializer below, which builds the shutdown hook from
	 * it; static initializers run in textual order, so moving it after would leave it null there.
	 */
	private static final DVTHeapHistogramCollector INSTANCE = new DVTHeapHistogramCollector();

	private static final String DIAGNOSTIC_MBEAN_NAME = "com.sun.management:type=DiagnosticCommand";
	private static final String GC_HISTOGRAM_COMMAND = "gcClassHistogram";
	private static final String FILE_TIMESTAMP_PATTERN = "u-MM-dd_HH-mm-ss.SSS";
	public static final String FILE_PREFIX = "dvt_heap_histo_";
	public static final String LOG_EXTENSION = ".log";
	public static final String ZIP_EXTENSION = ".zip";
	public static final String PROFILING_DIR = "/.dvt/.profiling/";
	public static final String HISTOGRAM_MESSAGE = "{0}Histograms collected in file: {1}";
	
	private static MBeanServer mbeanServer;
	private static ScheduledThreadPoolExecutor scheduler;

	/**
	 * compareAndSet on this flag lets only one of several concurrent start or stopCollecting calls
	 * take effect.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);

	/**
	 * Volatile because it is written by start and read both on callers' threads and by the stop
	 * task on the scheduler thread.
	 */
	private volatile boolean waitForCompletion;
	/**
	 * zipStream, entryIndex, fileName and filePath are written only inside scheduler tasks;
	 * zipStream stays null when the archive could not be opened or has been closed.
	 */
	private ZipOutputStream zipStream;
	private int entryIndex;
	private String fileName;
	private String filePath;

	static {
		// Register shutdown hook to close any open zip stream
		Runtime.getRuntime().addShutdownHook(INSTANCE.new StopHook());

		mbeanServer = ManagementFactory.getPlatformMBeanServer();

		// One worker thread, so histogram tasks never overlap and the zip stream is never written
		// by two tasks at once.
		scheduler = new ScheduledThreadPoolExecutor(1);
	}

	private DVTHeapHistogramCollector() {
		// Protect constructor
	}

	/**
	 * Returns true as soon as the open task is scheduled, before the file exists; an open failure
	 * is only logged and leaves zipStream null, after which samples are still taken but not
	 * written.
	 */
	public boolean start(String language, boolean waitForCompletion) {
		if (!running.compareAndSet(false, true)) {
			return false;
		}

		this.waitForCompletion = waitForCompletion;

		scheduler.schedule(() -> {
			// Prepare streams
			try {
				// Entry numbering restarts at 1 for each new archive.
				this.entryIndex = 1;
				this.fileName = createZipFileName();

				StringBuilder pathBuilder = new StringBuilder(getProfilingDir(language))
						.append(File.separator)
						.append(fileName);
				this.filePath = pathBuilder.toString();

				// open the zip stream
				zipStream = new ZipOutputStream(
								new BufferedOutputStream(
									new FileOutputStream(this.filePath)));
			} catch (Exception ex) {
				// Set zipStream to null, in case opening the new resources
				// threw an exception
				DVTLogger.INSTANCE.logError(ex);
				zipStream = null;
			}

		}, 0, TimeUnit.MILLISECONDS);

		return true;
	}

	public boolean isRunning() {
		return running.get();
	}

	public boolean collectSample() {
		return collectLabeledSample("");
	}

	/**
	 * Returns false only when not running, or when waiting and the wait is interrupted or fails;
	 * errors inside the task are logged and swallowed, so a failed histogram still gives true.
	 */
	public boolean collectLabeledSample(String label) {
		if (!running.get()) {
			return false;
		}

		ScheduledFuture<?> future = scheduler.schedule(() -> {
			String histogram = null;

			try {
				// Calls the DiagnosticCommand MBean's gcClassHistogram operation with a single
				// null String[] argument, meaning no options.
				histogram = (String) mbeanServer.invoke(new ObjectName(DIAGNOSTIC_MBEAN_NAME), GC_HISTOGRAM_COMMAND,
						new Object[1], new String[] { "[Ljava.lang.String;" });
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				return;
			}

			if (histogram == null) {
				return;
			}

			if (zipStream != null) {
				try {
					// The size part of the entry name is the total parsed from the histogram text
					// itself.
					zipStream.putNextEntry(new ZipEntry(buildEntryName(entryIndex, label, parseTotalSize(histogram))));
					zipStream.write(histogram.getBytes(StandardCharsets.UTF_8));
					zipStream.closeEntry();
					zipStream.flush();
					// Advanced only after a complete write, so a failed entry does not use up a
					// number.
					entryIndex++;
				} catch (Exception ex) {
					DVTLogger.INSTANCE.logError(ex);
					return;
				}
			}
		}, 0, TimeUnit.MILLISECONDS);

		// waitForCompletion is read here on the caller's thread; it is set by start before the
		// start task is scheduled.
		if (waitForCompletion) {
			try {
				future.get();
			} catch (InterruptedException | ExecutionException e) {
				DVTLogger.INSTANCE.logError(e);
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Returns at once; the closing task runs after every sample scheduled before it. In waiting
	 * mode the file path goes to the build console, otherwise a popup names the file.
	 */
	public void stopCollecting() {
		if (!running.compareAndSet(true, false)) {
			return;
		}

		scheduler.schedule(() -> {
			if (zipStream == null) {
				return;
			}
			
			if (waitForCompletion) {
				showFileInConsole();
			} else {
				notifyFileCollected(fileName);
			}
			
			// Flush and close last written entry and the zip file
			try {
				zipStream.closeEntry();
				zipStream.close();
			} catch (Exception ex) {
				DVTLogger.INSTANCE.logError(ex);
			}
			// Clearing these makes a later showFileInConsole return early and lets the shutdown
			// hook skip closing.
			zipStream = null;
			
			this.fileName = null;
			this.filePath = null;
		}, 0, TimeUnit.MILLISECONDS);
	}

	/**
	 * Logs the full zip path to the build console of the current project's batch project, using an
	 * empty project name when none is open; nothing is logged when no path is set, the file is
	 * missing or no console is found.
	 */
	public void showFileInConsole() {
		String projectName = "";
		IProject currentProject = DVTThreadDumpCollectorUIDelegate.getCurrentProject();
		if (currentProject != null) {
			projectName = currentProject.getName();
		}

		if (filePath == null) {
			return;
		}

		File file = new File(this.filePath);
		if (file.exists()) {
			DVTBuildConsole objBuildConsole = DVTBuildConsoleRegistry.getConsole(Utils.getBatchProjectFor(projectName));
			if (objBuildConsole == null) {
				return;
			}
			objBuildConsole.logMessage(
					MessageFormat.format(DVTHeapHistogramCollector.HISTOGRAM_MESSAGE, System.lineSeparator(), filePath));
		}
	}
}
