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
 * Helper class that makes logging easier. Messages go to the console or to the
 * language client, and to an optional log file.
 * 
 * <ul>
 * <li>Debug mode is set by the environment var DVT_DEBUG_MODE</li>
 * <li>Debug and info messages are printed only if DVT_BATCH_PRINT_DEBUG is set</li>
 * </ul>
 *
 */
public enum DVTLogger {
	INSTANCE;

	/**
	 * The flags are read once, when the class loads; later changes to the environment are ignored.
	 */
	private final static boolean debugMode = Boolean.parseBoolean(System.getenv("DVT_DEBUG_MODE"));
	/**
	 * Detects a JDWP debug agent in the JVM input arguments.
	 */
	private final static boolean jdwpAttached = ManagementFactory.getRuntimeMXBean().getInputArguments().toString()
	    .indexOf("jdwp") >= 0;

	private final static boolean batchPrintDebug = Boolean.parseBoolean(System.getenv("DVT_BATCH_PRINT_DEBUG"));

	private boolean fLogToLanguageClient = false;
	private PrintStream fLogPrintStream;
	private boolean fSilent;
	private boolean fDisableFileLogging;

	/**
	 * Log information to console.
	 * 
	 * @param message
	 */
	public void logToOutput(String message) {
		logToOutputInternal(message, true, false);
	}

	public void logToOutput(String message, boolean newLine) {
		logToOutputInternal(message, newLine, false);
	}
	
	public void forceLogToOutput(String message, boolean newLine) {
    logToOutputInternal(message, newLine, true);
  }
	
	public void forceLogToOutput(String message) {
    logToOutputInternal(message, true, true);
  }
	/**
	 * Log information to console as error
	 * 
	 * @param message
	 */
	public void logError(String message) {
		logError(message, true);
	}

	public void logError(String message, boolean newLine) {
		// Errors always go to the log file, even when console output is silenced.
		logToLog(message, true);
		// Silent mode suppresses console output but not messages sent to the language client.
		if (fSilent && !fLogToLanguageClient) {
			return;
		}

		if (fLogToLanguageClient) {
			LSLogger.INSTANCE.logError(message);
		} else {
			System.err.print(message);
			if (newLine) {
				System.err.println();
			}
		}
	}

	/**
	 * Log exception to console as error
	 * 
	 * @param throwable
	 */
	public void logError(Throwable throwable) {
		try {
			if (throwable == null) {
				return;
			}
			try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    PrintStream ps = new PrintStream(baos)) {
				// The stack trace is rendered into memory so it follows the same routing as
				// message errors.
				throwable.printStackTrace(ps);
				logError(baos.toString());
			}
		} catch (IOException e) {
			// Nothing we can do here
		}
	}

	public void logError(String message, Throwable e) {
		logError(message);
		logError(e);
	}

	/**
	 * Log information to console if {@code #batchPrintDebug } is set.
	 * 
	 * @param message
	 */
	public void logInfo(String message) {
		// Info messages are dropped entirely, including from the log file, unless
		// DVT_BATCH_PRINT_DEBUG is true.
		if (!batchPrintDebug) {
			return;
		}
		logToLog(message, true);
		if (fSilent && !fLogToLanguageClient) {
			return;
		}

		if (fLogToLanguageClient) {
			LSLogger.INSTANCE.logInfo(message);
		} else {
			System.err.println(message);
		}
	}

	/**
	 * Log information to console if debug is set in {@code #batchPrintDebug }
	 * 
	 * @param message
	 */
	public void logDebug(String message) {
		logDebugIf(batchPrintDebug, message);
	}

	/**
	 * Log information to console if {@code envVar} is set.
	 * 
	 * @param envVar environment variable to look for.
	 * @param message message to print
	 */
	public void logDebug(String envVar, String message) {
	  // The variable only has to be set; its value, even "false", is ignored.
	  logDebugIf(System.getenv(envVar) != null, message);
	}
	
	private void logDebugIf(boolean condition, String message) {
	  if (!condition) {
      return;
    }
    logToLog(message, true);
    if (fSilent && !fLogToLanguageClient) {
      return;
    }

    if (fLogToLanguageClient) {
      LSLogger.INSTANCE.logDebug(message);
    } else {
      System.err.println(message);
    }
	}
	
	public void logInvocationError(String message) {
		logToOutput("*** INVOCATION ERROR: " + message);
	}
	
	/**
   * Log invocation error even when {@code #fSilent } is set.
   */
  public void forceLogInvocationError(String message) {
    logToOutputInternal("*** INVOCATION ERROR: " + message, true, true);
  }

	/**
	 * In language client mode the message goes to the build console; otherwise it is printed
	 * without a newline.
	 */
	@Deprecated
	public void logToBuildConsole(String message) {
		if (fLogToLanguageClient) {
			LSLogger.INSTANCE.logToBuildConsole(message, false);
		} else {
			logToOutputInternal(message, false, false);
		}
	}

	/**
	 * @param message message to be written to the log file
	 */
	public void logToLog(String message, boolean newLine) {
    // Does nothing until setLogFile succeeds or when file logging is disabled.
    if( !fDisableFileLogging && fLogPrintStream != null ) {
      fLogPrintStream.print(message);
      if (newLine) {
        fLogPrintStream.println();
      }
    }
  }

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
	
	/**
	 * Set the log file where all debug/info/output/place of interest messages will be logged (as long as fDisableFileLogging is set to false)
	 */
	public boolean setLogFile(final String logFile) {
	  // A null path means no file logging and is not treated as an error.
	  if( logFile == null ){
      return true;
    }
    try {
      // Output is buffered, so file contents may lag until the stream is flushed or closed at
      // shutdown.
      fLogPrintStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(logFile)));

      // Close the log stream on JVM shutdown.
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
        if (fLogPrintStream != null) {
          fLogPrintStream.close();
        }
      }));
      return true;
    } catch (Throwable e) {
      // Failing to open the file is reported as an error and signalled by returning false.
      INSTANCE.logError("Unable to write to log file!");
      return false;
    }
	}
	
	/**
	 * Enable or disable Language Server mode.
	 */
	public void setLogToLanguageClient(boolean isLanguageServer) {
		fLogToLanguageClient = isLanguageServer;
	}

	/**
	 * Enable/disable logging to the console.
	 * 
	 * @param fSilent
	 */
	public void setSilent(boolean fSilent) {
		this.fSilent = fSilent;
	}

	/**
	 * Enable/disable logging in the log file.
	 * 
	 * @param fDisableFileLogging
	 */
	public void setDisableFileLogging(boolean fDisableFileLogging) {
	  this.fDisableFileLogging = fDisableFileLogging;
	}
	
	public boolean isDebugMode() {
		return debugMode;
	}
	
	public boolean isJVMDebugMode() {
		return jdwpAttached;
	}
	
	/**
	 * Closes the log file explicitly; only done when running tests.
	 */
	public void testCloseLogger() {
	  // Outside test mode the stream stays open until shutdown.
	  if (TestHelper.isTestMode() && fLogPrintStream != null) {
      fLogPrintStream.close();
      fLogPrintStream = null;
    }
	}
}
