package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Checks done by an incremental build: OFF only basic checks, ON the checks of a full build in the affected code.
 */
public enum IncrementalChecksKind implements IBuildConfigEnum {
	OFF, ON;

	/**
	 * @return the constant named by the value, ignoring case; null for an unknown name
	 */
	public static IncrementalChecksKind from(String value) {
		if (value == null) {
			return null;
		}
		try {
			// "on" and " Off " are accepted. Anything else throws, and the exception is caught
			// below.
			return IncrementalChecksKind.valueOf(value.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			// The name is logged at debug level only. The caller gets null and must pick a default
			// itself.
			DVTLogger.INSTANCE.logDebug("Unknown IncrementalChecksKind: " + value);
		}
		return null;
	}
}
