package ro.evvono.dvt.fsm.debug;

import java.util.Arrays;
import java.util.Collection;

import ro.evvono.dvt.diagrams.DConstants;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Diagnostics of the state machine extraction, written to the log only when diagram debugging is on.
 */
public final class FSMDebugUtils {

	private static final String PREFIX = "[FSM] ";

	private FSMDebugUtils() {
	}

	public static void log(String message) {
		// The flag is read on every call, so switching debugging on takes effect at once. Callers
		// still build the message when it is off.
		if (DConstants.debug) {
			DVTLogger.INSTANCE.logInfo(PREFIX + message);
		}
	}

	public static void debug(String message) {
		// debug and logDebug behave exactly like log.
		log(message);
	}

	public static void logDebug(String message) {
		log(message);
	}

	/**
	 * Logs the message with its details when the condition holds.
	 */
	public static void logIf(boolean condition, String message, Object... details) {
		if (condition) {
			// Null or empty details log the message alone. Otherwise ("x", 1, 2) logs "x [1, 2]".
			log(details == null || details.length == 0 ? message : message + " " + Arrays.toString(details));
		}
	}

	public static void warnIf(boolean condition, String message, Object... details) {
		// Logged at info level, just like logIf.
		logIf(condition, message, details);
	}

	/**
	 * Logs the message when the operation it reports succeeded.
	 */
	public static void logResult(boolean result, String message) {
		logIf(result, message);
	}

	/**
	 * Logs the message followed by the values.
	 */
	public static void logValues(String message, Collection<?> values) {
		// No separator is added, so ("states: ", [a, b]) logs "states: [a, b]".
		log(message + values);
	}
}
