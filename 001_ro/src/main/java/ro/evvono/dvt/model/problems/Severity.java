package ro.evvono.dvt.model.problems;

import java.util.Arrays;

import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Severity used not only for a problem kind but at any level
 *  
 */
public enum Severity {
	/**
	 * DISABLED is a member too, so code that goes through every value also meets a level that
	 * turns a problem off.
	 */
	DISABLED, ERROR, WARNING, INFO;

	/**
	 * Get the enum member which has the given string as name 
	 */
	public static Severity from(String value) {
		if (null == value) {
			return null;
		}
		for (Severity l : Severity.values()) {
			// The match ignores case and surrounding whitespace, e.g. " warning " gives WARNING;
			// null or an unknown name returns null.
			if (l.toString().equalsIgnoreCase(value.trim())) {
				return l;
			}
		}
		return null;
	}

	public static String valuesList() {
		// Gives "DISABLED,ERROR,WARNING,INFO", following declaration order.
		return DVTStringUtil.joinIterable(Arrays.asList(Severity.values()), ",");
	}
}
