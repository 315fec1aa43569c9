package ro.evvono.dvt.utils;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Reports an error that stopped an operation. This program has no error dialog, so the title,
 * message and exception go to the log.
 */
public class DVTExceptionHandler {

	/**
	 * Only static use.
	 */
	private DVTExceptionHandler() {
	}

	public static void handle(Throwable exception, String title, String message) {
		// Example: title "Save", message "failed" logs "Save: failed" with the exception.
		DVTLogger.INSTANCE.logError(title + ": " + message, exception);
	}
}
