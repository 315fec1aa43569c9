package ro.evvono.dvt.ls.logger;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.apache.commons.io.input.ReversedLinesFileReader;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSLogUtil;
import ro.evvono.dvt.ls.LanguageClientExtension;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Log utility class of the DVT Language server.
 */
public enum LSLogger {
	INSTANCE;

	private static final String LEVEL_ERROR = "ERROR";
	private static final String LEVEL_WARNING = "WARNING";
	private static final String LEVEL_INFO = "INFO";
	private static final String LEVEL_DEBUG = "DEBUG";
	private static final String LEVEL_OUTPUT = "OUTPUT";
	private static final String LEVEL_STDOUT = "STDOUT";
	private static final String LEVEL_STDERR = "STDERR";

	/**
	 * The level column is padded to the longest level name, 7 for "WARNING", giving
	 * "[%1$-7s][%2$tF %2$tT.%2$tL] %3$s", so every line's timestamp starts at the same column.
	 */
	private static final String LOG_LINE_FORMAT = new StringBuilder("[%1$-").append(Stream
			.of(LEVEL_ERROR, LEVEL_WARNING, LEVEL_INFO, LEVEL_DEBUG, LEVEL_OUTPUT, LEVEL_STDOUT, LEVEL_STDERR)
			.mapToInt(level -> level.length()).max().getAsInt()).append("s][%2$tF %2$tT.%2$tL] %3$s").toString();

	private static final int MAX_TAIL_LINES = 1000;
	private static final String TAIL_TRUNCATED_MARKER = "... (showing last " + MAX_TAIL_LINES + " lines) ...";

	/**
	 * An extension of {@link ByteArrayOutputStream} with an element of
	 * 'active-ness': it reacts when a line terminator is seen by immediately
	 * notifying a listener.
	 */
	private static class ConsumerByteArrayOutputStream extends ByteArrayOutputStream {
		private Consumer<String> lineConsumer;

		public ConsumerByteArrayOutputStream(Consumer<String> lineConsumer) {
			this.lineConsumer = lineConsumer;
		}

		@Override
		public synchronized void write(byte b[], int off, int len) {
			super.write(b, off, len);

			// One flush handles every terminator in the buffer, so scanning stops at the first
			// '\n' found.
			for (int i = off; i < off + len; i++) {
				if (b[i] == '\n') {
					flushCompleteLines();
					break;
				}
			}
		}

		@Override
		public synchronized void write(int b) {
			super.write(b);

			if (b == '\n') {
				flushCompleteLines();
			}
		}

		/**
		 * Consume one line for every line terminator found; the unterminated rest of
		 * the buffer is kept at the start of the buffer.
		 */
		private synchronized void flushCompleteLines() {
			// A null consumer leaves bytes accumulating in the buffer and nothing is emitted.
			if (this.count <= 0 || lineConsumer == null) {
				return;
			}

			int from = 0;
			// Scans the whole buffer, not only the written slice, because earlier writes may have
			// left unterminated bytes at the start; each '\n' ends one consumed line and is itself
			// dropped.
			for (int to = 0; to < this.count; to++) {
				if (this.buf[to] == '\n') {
					this.lineConsumer.accept(new String(Arrays.copyOfRange(this.buf, from, to)));
					from = to + 1;
				}
			}

			if (from == this.count) {
				this.count = 0;
			} else {
				// Keeps only the unterminated tail, so the next write appends after it and the
				// partial line is completed later; with buffer "ab\ncd" and count 5, the consumer
				// gets "ab" and the buffer becomes "cd" with count 2.
				this.buf = Arrays.copyOfRange(this.buf, from, this.count);
				this.count -= from;
			}
		}
	}

	/**
	 * Captured at class initialization, before setup replaces System.out and System.err, so
	 * printlnToStdOut and fatal still reach the real process streams rather than looping back into
	 * the server log.
	 */
	private PrintStream stdout = System.out;
	private PrintStream stderr = System.err;

	private File serverLogFile;
	private File buildLogFile;
	private File licenseLogFile;

	private BufferedWriter serverLogFileWriter;
	private BufferedWriter buildLogFileWriter;
	private BufferedWriter licenseLogFileWriter;
	private BufferedWriter queueLogFileWriter;
	private BufferedWriter reorederdQueueLogFileWriter;
	private BufferedWriter aiToolsLogFileWriter;

	private AtomicBoolean isClientLocalToServer;

	/**
	 * Setup the logger, i.e., open the log files and redirect the standard
	 * streams into the server log.
	 * 
	 * @param logDirectory
	 */
	public void setup(String logDirectory) {
		serverLogFile = LSLogUtil.INSTANCE.getLogFile(logDirectory);
		buildLogFile = LSLogUtil.INSTANCE.getBuildLogFile(logDirectory);
		licenseLogFile = LSLogUtil.INSTANCE.getLicenseLogFile(logDirectory);
		try {
			serverLogFileWriter = new BufferedWriter(new FileWriter(serverLogFile, true));
			buildLogFileWriter = new BufferedWriter(new FileWriter(buildLogFile, true));
			licenseLogFileWriter = new BufferedWriter(new FileWriter(licenseLogFile, true));
			aiToolsLogFileWriter = new BufferedWriter(new FileWriter(LSLogUtil.INSTANCE.getAIToolsLogFile(logDirectory), true));

			if (LSQueueLogger.DVT_LS_QUEUE_LOG_DEBUG_ENABLER) {
				queueLogFileWriter = new BufferedWriter(new FileWriter(LSLogUtil.INSTANCE.getQueueLogFile(logDirectory), true));
				reorederdQueueLogFileWriter = new BufferedWriter(
						new FileWriter(LSLogUtil.INSTANCE.getReorderedQueueLogFile(logDirectory), true));
			}
		} catch (IOException e) {
			// Any writer that failed to open stops the process, so after setup returns the server,
			// build, license and AI tools writers are all non-null.
			fatal(e);
		}

		// route System.out and System.err into the server log, line by line
		System.setOut(new PrintStream(new ConsumerByteArrayOutputStream(line -> formatAndDispatch(LEVEL_STDOUT, line)),
				true));
		System.setErr(new PrintStream(new ConsumerByteArrayOutputStream(line -> formatAndDispatch(LEVEL_STDERR, line)),
				true));

		// forward the DVTLogger output to the language client
		DVTLogger.INSTANCE.setLogToLanguageClient(true);
	}

	/**
	 * Notify the logger whether client is local or not.
	 * 
	 * @param isClientLocalToServer
	 */
	public void clientVisibility(AtomicBoolean isClientLocalToServer) {
		this.isClientLocalToServer = isClientLocalToServer;
	}

	/**
	 * Print a line to stdout and flush.
	 * 
	 * @param line
	 */
	public void printlnToStdOut(String line) {
		stdout.println(line);
		stdout.flush();
	}

	/**
	 * Exit the application after printing an error line to stderr.
	 * 
	 * @param line
	 */
	public void fatal(String line) {
		stderr.println(line);
		// Exit code 64 is shared by both fatal variants.
		System.exit(64);
	}

	/**
	 * Exit the application after printing the stack trace of the given throwable
	 * to stderr.
	 * 
	 * @param t
	 */
	public void fatal(Throwable t) {
		t.printStackTrace(stderr);
		System.exit(64);
	}

	/**
	 * Check if any logs produced by the server task were generated and if so, send
	 * them to the client.
	 */
	public void sendBufferedServerLog() {
		// Returns early before setup, when the file is still null, only if the reader fails, which
		// itself exits the process.
		String logContents = readLastLines(serverLogFile, serverLogFileWriter);
		if (logContents == null || logContents.isEmpty()) {
			return;
		}

		// The trailing character removed is the "\n" that readLastLines appends after every line;
		// the empty check above keeps this substring from failing.
		LClient.INSTANCE.run(extension -> extension.logMessage(new MessageParams(MessageType.Log, logContents.substring(0, logContents.length() - 1))));
	}

	/**
	 * Send the contents of the license log file to the client.
	 */
	public synchronized void sendBufferedLicenseLog() {
		String logContents = readLastLines(licenseLogFile, licenseLogFileWriter);
		if (logContents == null || logContents.isEmpty()) {
			return;
		}

		LClient.INSTANCE.run(extension -> extension.licenseWriteToConsole(logContents));
	}

	/**
	 * Send the contents of the build console log to the client.
	 */
	public synchronized void sendBufferedBuildLog() {
		// fetch the buffered data
		String logContents = readLastLines(buildLogFile, buildLogFileWriter);

		if (logContents == null || logContents.isEmpty()) {
			return;
		}

		// dispatch to the log buffer
		LogBuffer.INSTANCE.add(logContents);
	}

	/**
	 * Read the last MAX_TAIL_LINES lines of the file, using streaming reverse
	 * reading via {@link ReversedLinesFileReader}. The active writer is flushed
	 * first so that recent, not-yet-written entries are included in the result.
	 * 
	 * @param file
	 *            the file to read
	 * @param logFileWriter
	 *            the corresponding active writer
	 * @return the last lines of the file, with a marker line added if the file
	 *         was truncated
	 */
	private synchronized String readLastLines(File file, BufferedWriter logFileWriter) {
		DVTStringBuilder ret = new DVTStringBuilder();

		// flush so that the writer's buffer doesn't keep any current data hostage to
		// JVM memory
		try {
			logFileWriter.flush();
		} catch (IOException e) {
			fatal(e);
		}

		// stream the file from the end, keeping at most MAX_TAIL_LINES lines
		try (ReversedLinesFileReader reader = new ReversedLinesFileReader(file)) {
			// Starts true so that reading exactly MAX_TAIL_LINES lines without hitting the start
			// of the file reports truncation; a file of exactly 1000 lines therefore also gets the
			// marker.
			boolean truncated = true;
			for (int i = 0; i < MAX_TAIL_LINES; i++) {
				final String line = reader.readLine();
				if (line == null) {
					truncated = false;
					break;
				}
				// Lines arrive last-first, so prepending restores file order.
				ret.prepend(line + "\n");
			}

			// add the truncation marker when there were more lines before the
			// ones we kept
			if (truncated) {
				ret.prepend(TAIL_TRUNCATED_MARKER + "\n");
			}
		} catch (IOException e) {
			fatal(e);
		}

		return ret.toString();
	}

	/**
	 * Log using the level OUTPUT.
	 * 
	 * @param text
	 */
	public void logToOutput(String text) {
		formatAndDispatch(LEVEL_OUTPUT, text);
	}

	/**
	 * Log using the level DEBUG.
	 * 
	 * @param text
	 */
	public void logDebug(String text) {
		formatAndDispatch(LEVEL_DEBUG, text);
	}

	/**
	 * Log using the level INFO.
	 * 
	 * @param text
	 */
	public void logInfo(String text) {
		formatAndDispatch(LEVEL_INFO, text);
	}

	/**
	 * Log using the level WARNING.
	 * 
	 * @param text
	 */
	public void logWarn(String text) {
		formatAndDispatch(LEVEL_WARNING, text);
	}

	/**
	 * Log using the level ERROR.
	 * 
	 * @param text
	 */
	public void logError(String text) {
		formatAndDispatch(LEVEL_ERROR, text);
	}

	/**
	 * Log specific queue activity, as a plain line appended to a dedicated queue
	 * log file. This is active only when the queue debug flag is set.
	 * 
	 * @param text
	 *            the queue log line to append
	 */
	public void logQueue(String text) {
		// Null unless queue debugging was enabled during setup; write failures are dropped without
		// stopping the process.
		if (queueLogFileWriter != null) {
			try {
				queueLogFileWriter.write(text);
				queueLogFileWriter.flush();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Log the reordered queue, as a plain line appended to a dedicated queue log
	 * file. This is active only when the queue debug flag is set.
	 * 
	 * @param text
	 *            the reordered queue log line to append
	 */
	public void logReorederdQueue(String text) {
		if (reorederdQueueLogFileWriter != null) {
			try {
				reorederdQueueLogFileWriter.write(text);
				reorederdQueueLogFileWriter.flush();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Format the text using the logging format and dispatch it.
	 * 
	 * @param level
	 * @param text
	 */
	private void formatAndDispatch(String level, String text) {
		dispatchLogLine(String.format(LOG_LINE_FORMAT, level, new Date(), text));
	}

	/**
	 * Write the text to the server log, passing the client extension when one is
	 * available and {@code null} otherwise.
	 * 
	 * @param text
	 */
	private void dispatchLogLine(String text) {
		// With no client available the line is still written to the file, with a null extension.
		LClient.INSTANCE.run(ext -> {
			writeToServerLog(ext, text);
		}, () -> {
			writeToServerLog(null, text);
		});
	}

	/**
	 * Log the line to the server log file. If the client is not local and the
	 * client extension is not null, then notify the language client about the log.
	 * 
	 * @param ext
	 * @param text
	 */
	private void writeToServerLog(LanguageClientExtension ext, String text) {
		try {
			if (serverLogFileWriter != null) {
				serverLogFileWriter.write(text + "\n");
				serverLogFileWriter.flush();
			}

			// Remote clients only: a null visibility flag, set before clientVisibility is called,
			// counts as local and nothing is sent.
			if (isClientLocalToServer != null && !isClientLocalToServer.get() && ext != null) {
				ext.logMessage(new MessageParams(MessageType.Log, text));
			}

		} catch (IOException e) {
			fatal(e);
		}
	}

	/**
	 * Log a line of text to the build console's log file. Also, if the client is
	 * remote, add the text to the log buffer.
	 * 
	 * @param text
	 * @param addLineTerminator 
	 */
	public synchronized void logToBuildConsole(String text, boolean addLineTerminator) {
		try {
			if (buildLogFileWriter != null) {
				DVTLogger.INSTANCE.logDebug("DVT_BUILD_OUTPUT_DEBUG", "[Log Writer] Writing message to build log file [len=" + text.length() + "]...");
				// The text is written as given; callers supply any line terminator.
				buildLogFileWriter.write(text);
				buildLogFileWriter.flush();
				DVTLogger.INSTANCE.logDebug("DVT_BUILD_OUTPUT_DEBUG", "[Log Writer] Done writing message to build log file [len=" + text.length() + "].");
			}

			// Only for a remote client; sendBufferedBuildLog later feeds the same buffer from the
			// file tail.
			if (isClientLocalToServer != null && !isClientLocalToServer.get()) {
				LogBuffer.INSTANCE.add(text);
			}
		} catch (IOException e) {
			fatal(e);
		}
	}

	/**
	 * Log a line of text to the license console's log file. Also, if the client is
	 * remote, notify the client directly.
	 * 
	 * @param text
	 */
	public synchronized void logToLicenseConsole(String text) {
		try {
			if (licenseLogFileWriter != null) {
				licenseLogFileWriter.write(text);
				licenseLogFileWriter.flush();
			}

			if (isClientLocalToServer != null && !isClientLocalToServer.get()) {
				LClient.INSTANCE.run(ext -> ext.licenseWriteToConsole(text));
			}
		} catch (IOException e) {
			fatal(e);
		}
	}

	public void logDebugToAIToolsConsole(String text) {
		appendAIToolsLog(String.format(LOG_LINE_FORMAT, LEVEL_DEBUG, new Date(), text));
	}

	public void logErrorToAIToolsConsole(String text) {
		appendAIToolsLog(String.format(LOG_LINE_FORMAT, LEVEL_ERROR, new Date(), text));
	}

	public void logErrorToAIToolsConsole(String text, Throwable cause) {
		appendAIToolsLog(String.format(LOG_LINE_FORMAT, LEVEL_ERROR, new Date(),
				text + "\n" + DVTUtilsCommon.INSTANCE.getStackTrace(cause)));
	}

	private synchronized void appendAIToolsLog(String text) {
		try {
			if (aiToolsLogFileWriter != null) {
				aiToolsLogFileWriter.write(text + "\n");
				aiToolsLogFileWriter.flush();
			}

			if (isClientLocalToServer != null && !isClientLocalToServer.get()) {
				LClient.INSTANCE.run(ext -> ext.writeToAIToolsConsole(text));
			}
		} catch (IOException e) {
			fatal(e);
		}
	}

	/**
	 * Close the current build log writer and reopen it in append mode.
	 */
	public synchronized void cleanBuildLog() {
		try {
			if (buildLogFileWriter == null) {
				return;
			}
			buildLogFileWriter.close();
			// Reopened in append mode, so existing content of the build log is kept.
			buildLogFileWriter = new BufferedWriter(new FileWriter(buildLogFile, true));
		} catch (IOException e) {
			fatal(e);
		}
	}

	/**
	 * Send all the buffered logs to the client, unless the client is known to be
	 * local to the server.
	 */
	public void sendBufferedLogs() {
		// A null flag means visibility is unknown, so logs are sent.
		if (isClientLocalToServer != null && isClientLocalToServer.get()) {
			return;
		}
		sendBufferedBuildLog();
		sendBufferedServerLog();
		sendBufferedLicenseLog();
	}

	/**
	 * Start the watcher. This method encapsulates the creation of the service in a
	 * daemonized thread.
	 */
	public void startLogService() {
		if (isClientLocalToServer != null && isClientLocalToServer.get()) {
			return;
		}

		// Daemon thread, so the watcher never keeps the JVM alive at shutdown.
		final BuildLogWatcher watcher = new BuildLogWatcher();
		watcher.setDaemon(true);
		watcher.start();
	}
}
