package ro.evvono.dvt.startup.core;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;

import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.test.TestHelper;

/**
 * Single enum constant, so the JVM creates one logger per class loader and every caller shares the
 * same output flags and log file stream.
 */
public enum DVTLogger {	

	INSTANCE;

	private static final boolean debugMode;
	
	private static final boolean jvmDebugMode;
	
	private static final boolean batchPrintDebug;
		
	private boolean

		//whether to log to Eclipse console or log using LSP
		fLogToLanguageClient = false,
	
		//when this is set to true, the DVTLogger will not output to the console unless forced
		fSilent,

		//when this is set to true, the log file will never be written
		fDisableFileLogging;

	private PrintStream
	
		//print stream for the log file
		fLogPrintStream;
	
	
	static {

		debugMode = Boolean.parseBoolean(System.getenv("DVT_DEBUG_MODE"));

		// True when the JVM was started with a jdwp agent argument, i.e. a debugger may attach;
		// evaluated once at class load.
		jvmDebugMode = ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("jdwp") >= 0;

		// Read once at class load, so changing the variable later has no effect; it gates both
		// logInfo and the one-argument logDebug.
		batchPrintDebug = Boolean.parseBoolean(System.getenv("DVT_BATCH_PRINT_DEBUG"));
	}
	
	//write sth to console and the log file, followed by line break
	public void logToOutput(String str) {
		printOutput(str, true, false);
	}
	
	//write sth to console and the log file
	//newLine specifies whether to put a line break at the end
	public void logToOutput(String str, boolean newLine) {
		printOutput(str, newLine, false);
	}
	
	//write sth to console and the log file and bypass silent mode
	//newLine specifies whether to put a line break at the end
	public void forceLogToOutput(String str, boolean newLine) {
		printOutput(str, newLine, true);
	}

	public void forceLogToOutput(String str) {
		printOutput(str, true, true);
	}
	
	public void logError(String str) {
		logError(str, true);
	}

	public void logError(String str, boolean newLine) {
		
		// The log file gets the message before the silent check, so silent mode only mutes the
		// console, never the file.
		logToLog(str, true);
		
		// Silent mode is ignored when routing to the language client: errors still reach LSLogger.
		if (fSilent && !fLogToLanguageClient) {
			return;
		}
		
		if (fLogToLanguageClient) {
			LSLogger.INSTANCE.logError(str);
		} else {
			System.err.print(str);
			if (newLine) {
				System.err.println();
			}
		}
	}
	
	public void logError(Throwable t) {
		
		if (t == null) {
			return;
		}
		
		// Closing the PrintStream flushes it into the byte buffer; toString uses the platform
		// default charset.
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream(); PrintStream ps = new PrintStream(baos)) {
			t.printStackTrace(ps);
			logError(baos.toString());
		} catch (IOException e) {
			//never happens
		}
	}
	
	public void logError(String str, Throwable t) {
		logError(str);
		logError(t);
	}

	public void logInfo(String str) {
		
		// Info messages are dropped entirely, file included, unless DVT_BATCH_PRINT_DEBUG parses
		// as true.
		if (!batchPrintDebug) {
			return;
		}
		
		logToLog(str, true);
		
		if (fSilent && !fLogToLanguageClient) {
			return;
		}
		
		if (fLogToLanguageClient) {
			LSLogger.INSTANCE.logInfo(str);
		} else {
			System.err.println(str);
		}
	}

	public void logDebug(String str) {
		logDebugIf(batchPrintDebug, str);
	}
	
	public void logDebug(String condName, String str) {
		// Any value of the named variable enables output, even "false" or an empty string.
		logDebugIf(System.getenv(condName) != null, str);
	}
	
	private void logDebugIf(boolean condition, String str) {
		
		if (!condition) {
			return;
		}
		
		logToLog(str, true);
		
		if (fSilent && !fLogToLanguageClient) {
			return;
		}
		
		if (fLogToLanguageClient) {
			LSLogger.INSTANCE.logDebug(str);
		} else {
			System.err.println(str);
		}
	}
	
	public void logInvocationError(String fnName) {
		logToOutput("*** INVOCATION ERROR: " + fnName);
	}

	public void forceLogInvocationError(String fnName) {
		printOutput("*** INVOCATION ERROR: " + fnName, true, true);
	}

	@Deprecated
	public void logToBuildConsole(String str) {

		// Language client output goes straight to LSLogger and skips the log file; the other
		// branch writes the file without a line break.
		if (fLogToLanguageClient) {
			LSLogger.INSTANCE.logToBuildConsole(str, false);
		} else {
			printOutput(str, false, false);
		}
	}

	public void logToLog(String str, boolean newLine) {
		
		// Takes precedence over an open stream: nothing is written while disabled, but the stream
		// stays open.
		if (fDisableFileLogging) {
			return;
		}
		
		if (fLogPrintStream != null) {
			fLogPrintStream.print(str);
			if (newLine) {
				fLogPrintStream.println();
			}
		}
	}
	
	/**
	 * Unlike the error paths, silent mode here also mutes language client output unless isForced
	 * is set.
	 */
	private void printOutput(String str, boolean newLine, boolean isForced) {
		
		logToLog(str, newLine);
		
		//if silent and not forced, do not print anything
		if (fSilent && !isForced) {
			return;
		}
		
		if (fLogToLanguageClient) {
			LSLogger.INSTANCE.logToOutput(str);
		} else {
			System.out.print(str);
			if (newLine) {
				System.out.println();
			}
		}
	}

	//enable log file printing and set log file path
	public boolean setLogFile(String pathLogFile) {
		
		// A null path leaves file logging off and counts as success.
		if (pathLogFile == null) {
			return true;
		}
		
		try {
			fLogPrintStream = 
					new PrintStream(new BufferedOutputStream(new FileOutputStream(pathLogFile)));
			
			// The stream is buffered, so without this hook the tail of the log could be lost at
			// exit; each successful call registers another hook.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				if (fLogPrintStream != null) {
					fLogPrintStream.close();
				}
			}));
		} catch (Throwable t) {
			// Only reaches the console or client, since no log stream was assigned.
			DVTLogger.INSTANCE.logError("Unable to write to log file!");
			return false;
		}
		
		return true;
	}
	
	public void setLogToLanguageClient(boolean clientLog) {
		fLogToLanguageClient = clientLog;
	}
	
	public void setSilent(boolean silent) {
		this.fSilent = silent;
	}
	
	public void setDisableFileLogging(boolean disableFileLogging) {
		fDisableFileLogging = disableFileLogging;
	}
	
	public boolean isDebugMode() {
		return debugMode;
	}
	
	public boolean isJVMDebugMode() {
		return jvmDebugMode;
	}

	public void testCloseLogger() {
		
		// Does nothing outside the no-exit test mode; otherwise the shutdown hook closes the
		// stream.
		if (!TestHelper.isTestModeNoExit()) {
			return;
		}
		
		if (fLogPrintStream != null) {
			fLogPrintStream.close();
			fLogPrintStream = null;
		}
	}

	/**
	 * Detects a JDWP debug agent in the JVM input arguments.
	 */
	private final static boolean jdwpAttached = ManagementFactory.getRuntimeMXBean().getInputArguments().toString()
	    .indexOf("jdwp") >= 0;

	/**
	 * Output message to STDOUT, or to the language client in Language Server mode.
	 * 
	 * @param message message to output
	 * @param newLine whether a line break follows the message
	 * @param forLog output even when silent
	 */
	private void logToOutputInternal(String message, boolean newLine, boolean forLog) {
	  logToLog(message, newLine);
	  // The forLog flag overrides silent mode for console output.
	  if (fSilent && !forLog) {
      return;
    }

		if (fLogToLanguageClient) {
			LSLogger.INSTANCE.logToOutput(message);
		} else {
			System.out.print(message);
			if (newLine) {
				System.out.println();
			}
		}
	}
}
