package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * What memory consumption debugging reports.
 */
public enum MemoryConsumptionDebugKind implements IBuildConfigEnum {
	WARNINGS, TAGS, COMMENTS;

	/**
	 * @return the constant named by the value, ignoring case; null for an unknown name
	 */
	public static MemoryConsumptionDebugKind from(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Blanks and case are ignored, so "tags" gives TAGS.
			return MemoryConsumptionDebugKind.valueOf(value.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			DVTLogger.INSTANCE.logDebug("Unknown MemoryConsumptionDebugKind: " + value);
		}
		// Unknown names give null after a debug log entry, not an exception.
		return null;
	}
}
