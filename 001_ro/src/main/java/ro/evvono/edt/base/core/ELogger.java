/*
 * Console grabber singleton that sends plain console messages to DVTLogger's info log and error
 * messages to its error log.
 */
package ro.evvono.edt.base.core;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.etools.eparser.IConsoleGrabber;

public enum ELogger implements IConsoleGrabber{
	/**
	 * The sole enum constant gives one shared instance.
	 */
	INSTANCE;
	
	@Override
	public void console(String message) {
		DVTLogger.INSTANCE.logInfo(message);
	}

	@Override
	public void printStackTrace(String message, Throwable p) {
		DVTLogger.INSTANCE.logError(message);
	}
}
