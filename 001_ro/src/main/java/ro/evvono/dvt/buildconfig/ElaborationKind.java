package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * How the design is elaborated: ADAPTIVE lets the tool choose between one pass and several passes.
 */
public enum ElaborationKind implements IBuildConfigEnum {
	ADAPTIVE, SINGLE_PASS, MULTI_PASS;

	/**
	 * @return the constant named by the value, ignoring case; null for an unknown name
	 */
	public static ElaborationKind from(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Upper-casing after trimming lets "multi_pass" name MULTI_PASS.
			return ElaborationKind.valueOf(value.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			DVTLogger.INSTANCE.logDebug("Unknown ElaborationKind: " + value);
		}
		// Unknown names give null; no default kind such as ADAPTIVE is chosen here.
		return null;
	}
}
