package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Ids of checks that can be disabled from the build configuration.
 */
public enum CheckIdKind implements IBuildConfigEnum {
	MISSING_OTHERS_CHOICE, REDUNDANT_OTHERS_CHOICE, ELABORATION_WIDTH_MISMATCH;

	/**
	 * @return the constant named by the value, ignoring case; null for an unknown name
	 */
	public static CheckIdKind from(String value) {
		// Blanks around the name are trimmed; an unknown id is logged at debug level and gives
		// null.
		if (value == null) {
			return null;
		}
		try {
			return CheckIdKind.valueOf(value.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			DVTLogger.INSTANCE.logDebug("Unknown CheckIdKind: " + value);
		}
		return null;
	}
}
