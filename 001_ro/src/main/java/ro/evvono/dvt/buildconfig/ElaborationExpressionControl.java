package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Kinds of expressions that elaboration skips evaluating.
 */
public enum ElaborationExpressionControl implements IBuildConfigEnum {
	HIDS, LITERALS, ACCESS, OPERATORS, UNARY_OP, BINARY_OP, TERNARY_OP, VARIADIC_OP;

	/**
	 * @return the constant named by the value, ignoring case; null for an unknown name
	 */
	public static ElaborationExpressionControl from(String value) {
		if (value == null) {
			return null;
		}
		try {
			// " binary_op " gives BINARY_OP. Any other name makes valueOf throw
			// IllegalArgumentException, which is caught below.
			return ElaborationExpressionControl.valueOf(value.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			DVTLogger.INSTANCE.logDebug("Unknown ElaborationExpressionControl: " + value);
		}
		// Reached only for unknown names, which are logged rather than reported to the caller.
		return null;
	}
}
