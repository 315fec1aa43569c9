package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Parts of the elaboration that print debug information; ALL selects every zone.
 */
public enum ElaborationDebugZone implements IBuildConfigEnum {
	FIRST_PASS, SECOND_PASS, BINDS_PASS, INCREMENTAL, EVAL, STATS, SUBINSTANCE_COPIES, MEMORY, ALL;

	/**
	 * @return the constant named by the value, ignoring case; null for an unknown name
	 */
	public static ElaborationDebugZone from(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Case and surrounding blanks are ignored, so "all" and " ALL" both give ALL.
			return ElaborationDebugZone.valueOf(value.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			// The caller gets null rather than an exception. The unknown name only reaches the
			// debug log.
			DVTLogger.INSTANCE.logDebug("Unknown ElaborationDebugZone: " + value);
		}
		return null;
	}
}
