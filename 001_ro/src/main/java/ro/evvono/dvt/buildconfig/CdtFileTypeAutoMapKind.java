package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Which C/C++ files get their type mapped automatically.
 */
public enum CdtFileTypeAutoMapKind implements IBuildConfigEnum {
	ALL, SYSTEM_HEADERS, DISABLE;

	/**
	 * @return the constant named by the value, ignoring case; null for an unknown name
	 */
	public static CdtFileTypeAutoMapKind from(String value) {
		// Surrounding blanks are ignored; an unknown name is only logged, so null must be handled
		// by callers.
		if (value == null) {
			return null;
		}
		try {
			return CdtFileTypeAutoMapKind.valueOf(value.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			DVTLogger.INSTANCE.logDebug("Unknown CdtFileTypeAutoMapKind: " + value);
		}
		return null;
	}
}
