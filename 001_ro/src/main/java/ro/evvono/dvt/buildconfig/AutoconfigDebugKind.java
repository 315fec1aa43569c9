package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Auto-configuration phases that print debug information.
 */
public enum AutoconfigDebugKind implements IBuildConfigEnum {
	SCAN, SORT;

	/**
	 * @return the constant named by the value, ignoring case; null for an unknown name
	 */
	public static AutoconfigDebugKind from(String value) {
		// Surrounding blanks are ignored; an unknown name is only logged at debug level, so
		// callers must handle null.
		if (value == null) {
			return null;
		}
		try {
			return AutoconfigDebugKind.valueOf(value.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			DVTLogger.INSTANCE.logDebug("Unknown AutoconfigDebugKind: " + value);
		}
		return null;
	}
}
