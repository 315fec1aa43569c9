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
 * <p>
 * Logging related functions of the language server.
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
     * Collects bytes written to a redirected System.out or System.err and hands each complete
     * line, without its newline, to the consumer. A partial line stays buffered until its newline
     * arrives.
     */
    private static class ConsumerByteArrayOutputStream extends ByteArrayOutputStream {
        private Consumer<String> consumer;

        public ConsumerByteArrayOutputStream(Consumer<String> consumer) {
            this.consumer = consumer;
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            super.write(b, off, len);

            // One flush handles every newline in the buffer, so the scan can stop at the first
            // newline in this chunk.
            for (int i = off; i < off + len; i++) {
                if (b[i] == '\n') {
                    flushCompleteLines();
                    return;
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

        private synchronized void flushCompleteLines() {
            if (count <= 0 || consumer == null) {
                return;
            }

            // Example: with the buffer "a\nb\nc", the consumer gets "a" and "b", and "c" is kept
            // with count 1.
            int off = 0;
            for (int i = 0; i < count; i++) {
                if (buf[i] == '\n') {
                    consumer.accept(new String(Arrays.copyOfRange(buf, off, i)));
                    off = i + 1;
                }
            }

            if (off == count) {
                count = 0;
            } else {
                // The leftover bytes are copied to a fresh array starting at index 0, so later
                // writes append right after them.
                buf = Arrays.copyOfRange(buf, off, count);
                count -= off;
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
     * Prepares logging to the log files and to the {@link LClient}, and redirects stdout and stderr into the server
     * log.
     * 
     * @param basePath used to locate the log files
     */
    public void setup(String basePath) {
        serverLogFile = LSLogUtil.INSTANCE.getLogFile(basePath);
        buildLogFile = LSLogUtil.INSTANCE.getBuildLogFile(basePath);
        licenseLogFile = LSLogUtil.INSTANCE.getLicenseLogFile(basePath);
        try {
            serverLogFileWriter = new BufferedWriter(new FileWriter(serverLogFile, true));
            buildLogFileWriter = new BufferedWriter(new FileWriter(buildLogFile, true));
            licenseLogFileWriter = new BufferedWriter(new FileWriter(licenseLogFile, true));
            aiToolsLogFileWriter = new BufferedWriter(
                    new FileWriter(LSLogUtil.INSTANCE.getAIToolsLogFile(basePath), true));
            if (LSQueueLogger.DVT_LS_QUEUE_LOG_DEBUG_ENABLER) {
                // we create the queue logs only if enabled
                queueLogFileWriter = new BufferedWriter(
                        new FileWriter(LSLogUtil.INSTANCE.getQueueLogFile(basePath), true));
                reorederdQueueLogFileWriter = new BufferedWriter(
                        new FileWriter(LSLogUtil.INSTANCE.getReorderedQueueLogFile(basePath), true));
            }
        } catch (IOException e) {
            // Any log file that cannot be opened ends the process with exit code 64.
            fatal(e);
        }

        // stdout and stderr are swapped only after the writers exist, so redirected lines can
        // reach the server log. The original streams stay in stdout and stderr for printlnToStdOut
        // and fatal.
        System.setOut(new PrintStream(
                new ConsumerByteArrayOutputStream((l) -> writeLeveledLog(LEVEL_STDOUT, l)), true));
        System.setErr(new PrintStream(
                new ConsumerByteArrayOutputStream((l) -> writeLeveledLog(LEVEL_STDERR, l)), true));

        DVTLogger.INSTANCE.setLogToLanguageClient(true);
    }

    /**
     * Sets the necessary info and notifies the visibility of the client by the language server. If the client is
     * local, the communication happens over files. If it is remote, it happens over LSP.
     * 
     * @param isClientLocalToServer {@link AtomicBoolean} which indicates the visibility of the client by the language
     *                              server
     */
    public void clientVisibility(AtomicBoolean isClientLocalToServer) {
        this.isClientLocalToServer = isClientLocalToServer;
    }

    /**
     * Prints a line to the original stdout, bypassing the redirected {@link System#out}.
     * 
     * @param line to print to the real stdout
     */
    public void printlnToStdOut(String line) {
        stdout.println(line);
        stdout.flush();
    }

    /**
     * Prints to the original stderr and then {@link System#exit exits}.
     * 
     * @param line to write
     */
    public void fatal(String line) {
        stderr.println(line);
        // Writes to the saved stderr, because System.err now feeds back into the logger and would
        // not reach the terminal.
        System.exit(64);
    }

    /**
     * Prints the stack trace of an {@link Throwable error} to the original stderr and then {@link System#exit exits}.
     * 
     * @param lethalError to dump the stack trace
     */
    public void fatal(Throwable lethalError) {
        lethalError.printStackTrace(stderr);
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

    private synchronized String readLastLines(File file, BufferedWriter writer) {
        DVTStringBuilder buffer = new DVTStringBuilder();

        try {
            // Flushes first so the reader sees everything written so far.
            writer.flush();
        } catch (IOException e) {
            fatal(e);
        }

        try (ReversedLinesFileReader reader = new ReversedLinesFileReader(file)) {
            String line;
            // Stays true only if all MAX_TAIL_LINES lines were read without reaching the start of
            // the file. A file with exactly 1000 lines still gets the notice.
            boolean truncated = true;
            for (int i = 0; i < MAX_TAIL_LINES; ++i) {
                line = reader.readLine();
                if (line == null) {
                    truncated = false;
                    break;
                }

                // Lines come from the end of the file backwards, so prepending restores their
                // original order.
                buffer.prepend(line + "\n");
            }

            if (truncated) {
                buffer.prepend(TRUNCATED_NOTICE + "\n");
            }
        } catch (IOException e) {
            fatal(e);
        }

        return buffer.toString();
    }

    /**
     * Dump the <code>outputText</code> to the output console
     * 
     * @param outputText to log
     */
    public void logToOutput(String outputText) {
        writeLeveledLog(LEVEL_OUTPUT, outputText);
    }

    /**
     * Dump the <code>debugText</code> as <code>debug</code>
     * 
     * @param debugText to log
     */
    public void logDebug(String debugText) {
        writeLeveledLog(LEVEL_DEBUG, debugText);
    }

    /**
     * Dump the <code>infoText</code> as <code>info</code>
     * 
     * @param infoText to log
     */
    public void logInfo(String infoText) {
        writeLeveledLog(LEVEL_INFO, infoText);
    }

    /**
     * Dump the <code>warningText</code> as <code>warn</code>
     * 
     * @param warningText to log
     */
    public void logWarn(String warningText) {
        writeLeveledLog(LEVEL_WARNING, warningText);
    }

    /**
     * Dump the <code>errorText</code> as <code>error</code>
     * 
     * @param errorText to log
     */
    public void logError(String errorText) {
        writeLeveledLog(LEVEL_ERROR, errorText);
    }

    /**
     * Dump the <code>queueText</code> to the queue logger.
     * 
     * @param queueText to log.
     */
    public void logQueue(String queueText) {
        // the writer only exists when queue logging is enabled
        if (queueLogFileWriter != null) {
            try {
                queueLogFileWriter.write(queueText);
                queueLogFileWriter.flush();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Dump the <code>reorederdQueueText</code> to the reordered queue logger.
     * 
     * @param reorederdQueueText to log.
     */
    public void logReorederdQueue(String reorederdQueueText) {
        // the writer only exists when queue logging is enabled
        if (reorederdQueueLogFileWriter != null) {
            try {
                reorederdQueueLogFileWriter.write(reorederdQueueText);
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
     * Log to the build console.
     * 
     * @param text to log to the build console
     * @param addLineNumber currently unused
     */
    public synchronized void logToBuildConsole(String text, boolean addLineNumber) {
        try {
            if (buildLogFileWriter != null) {
                DVTLogger.INSTANCE.logDebug("DVT_BUILD_OUTPUT_DEBUG", "[Log Writer] Writing message to build log file [len=" + text.length() + "]...");
                buildLogFileWriter.write(text);
                buildLogFileWriter.flush();
                DVTLogger.INSTANCE.logDebug("DVT_BUILD_OUTPUT_DEBUG", "[Log Writer] Done writing message to build log file [len=" + text.length() + "].");
            }

            if (isClientLocalToServer != null && !isClientLocalToServer.get()) {
                // The text is queued rather than sent directly, and BuildLogWatcher sends it in
                // batches.
                LogBuffer.INSTANCE.add(text);
            }
        } catch (IOException e) {
            fatal(e);
        }
    }

    /**
     * Log to the license console.
     * 
     * @param text to log to the license console
     */
    public synchronized void logToLicenseConsole(String text) {
        try {
            if (licenseLogFileWriter != null) {
                licenseLogFileWriter.write(text);
                licenseLogFileWriter.flush();
            }

            if (isClientLocalToServer != null && !isClientLocalToServer.get()) {
                LClient.INSTANCE.run(s -> s.licenseWriteToConsole(text));
            }
        } catch (IOException e) {
            fatal(e);
        }
    }

    /**
     * Log debug text to the AI Tools console.
     * 
     * @param text to log to the AI Tools console
     */
    public void logDebugToAIToolsConsole(String text) {
        writeAIToolsLog(String.format(LOG_FORMAT, LEVEL_DEBUG, new Date(), text));
    }

    /**
     * Log error text to the AI Tools console.
     * 
     * @param text to log to the AI Tools console
     */
    public void logErrorToAIToolsConsole(String text) {
        writeAIToolsLog(String.format(LOG_FORMAT, LEVEL_ERROR, new Date(), text));
    }

    /**
     * Log error text and the stack trace of <code>throwable</code> to the AI Tools console.
     * 
     * @param text to log to the AI Tools console
     * @param throwable whose stack trace is appended
     */
    public void logErrorToAIToolsConsole(String text, Throwable throwable) {
        writeAIToolsLog(String.format(LOG_FORMAT, LEVEL_ERROR, new Date(), text + "\n" + DVTUtilsCommon.INSTANCE.getStackTrace(throwable)));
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
     * Closes the build log writer and reopens it on the same file, discarding its contents.
     */
    public synchronized void cleanBuildLog() {
        try {
            if (buildLogFileWriter == null) {
                return;
            }

            // Reopens without append mode, so the existing file contents are discarded.
            buildLogFileWriter.close();
            buildLogFileWriter = new BufferedWriter(new FileWriter(buildLogFile, false));
        } catch (IOException e) {
            fatal(e);
        }
    }

    /**
     * Send all buffered local logs to LSP client
     */
    public void sendBufferedLogs() {
        // A local client reads the log files itself, so nothing is sent to it.
        if (isClientLocalToServer != null && isClientLocalToServer.get()) {
            return;
        }

        sendBufferedBuildLog();
        sendBufferedServerLog();
        sendBufferedLicenseLog();
    }

    /**
     * Starts the log sending thread
     */
    public void startLogService() {
        // The watcher thread is needed only for remote clients, because only they receive text
        // through LogBuffer.
        if (isClientLocalToServer != null && isClientLocalToServer.get()) {
            return;
        }
        Thread logService = new BuildLogWatcher();
        // Each call starts another watcher thread.
        logService.setDaemon(true); // prevent the Java VM from hanging when exiting
        logService.start();
    }

    private static final String LOG_FORMAT;

    static {
        // Width of the longest level name, so the level column lines up across all entries.
        int maxLength = Stream.of(LEVEL_ERROR, LEVEL_WARNING, LEVEL_INFO, LEVEL_DEBUG, LEVEL_OUTPUT, LEVEL_STDOUT,
                LEVEL_STDERR).mapToInt(String::length).max().getAsInt();

        // Example with maxLength 7: "[%1$-7s]" pads "INFO" to "INFO   ", followed by the date,
        // time with milliseconds and the text.
        LOG_FORMAT = new StringBuilder().append("[%1$-").append(maxLength).append("s][%2$tF %2$tT.%2$tL] %3$s")
                .toString();
    }
    private static final String TRUNCATED_NOTICE = "... (showing last " + MAX_TAIL_LINES + " lines) ...";

    private void writeLeveledLog(String logLevel, String originalText) {
        logToServerAndClient(String.format(LOG_FORMAT, logLevel, new Date(), originalText));
    }

    /**
     * Dump text to the log file and to the remote client if the data transmission is done using LSP.
     * 
     * @param text to log
     */
    private void logToServerAndClient(String text) {
        // Without a connected client, the second callback still writes the file, with a null
        // client.
        LClient.INSTANCE.run(client -> writeServerLog(client, text), () -> writeServerLog(null, text));
    }

    private void writeServerLog(LanguageClientExtension client, String text) {
        try {
            if (serverLogFileWriter != null) {
                serverLogFileWriter.write(new StringBuilder().append(text).append("\n").toString());
                serverLogFileWriter.flush();
            }

            // A remote client is informed over LSP. A local client is left out, and so is the case
            // where visibility has not been set yet.
            if (isClientLocalToServer != null && !isClientLocalToServer.get() && client != null) {
                client.logMessage(new MessageParams(MessageType.Log, text));
            }
        } catch (IOException e) {
            fatal(e);
        }
    }

    private synchronized void writeAIToolsLog(String text) {
        try {
            if (aiToolsLogFileWriter != null) {
                aiToolsLogFileWriter.write(new StringBuilder().append(text).append("\n").toString());
                aiToolsLogFileWriter.flush();
            }

            if (isClientLocalToServer != null && !isClientLocalToServer.get()) {
                LClient.INSTANCE.run(s -> s.writeToAIToolsConsole(text));
            }
        } catch (IOException e) {
            fatal(e);
        }
    }

}
