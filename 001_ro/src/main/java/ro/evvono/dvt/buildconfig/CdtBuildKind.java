package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Builds after which the C/C++ index is refreshed.
 */
public enum CdtBuildKind implements IBuildConfigEnum {
	FULL, INCR;

	/**
	 * @return the constant named by the value, ignoring case; null for an unknown name
	 */
	public static CdtBuildKind from(String value) {
		// Blanks around the name are ignored; an unknown or null name gives null, which callers
		// must handle.
		if (value == null) {
			return null;
		}
		try {
			return CdtBuildKind.valueOf(value.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			DVTLogger.INSTANCE.logDebug("Unknown CdtBuildKind: " + value);
		}
		return null;
	}
}
