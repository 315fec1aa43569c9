package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Controls that limit how much of the design elaboration covers.
 */
public enum ElaborationControl implements IBuildConfigEnum {
	EACH_GENERATE_BLOCK_ONCE, EACH_SPEC_ONCE, NO_GENERATE_BLOCKS, NO_PARAM_EVAL, NO_SUBINSTANCE_COPIES;

	/**
	 * Controls used when checking without elaboration: each generate block and each design
	 * specialization is visited once.
	 */
	public static final java.util.EnumSet<ElaborationControl> UNELABORATED_CONTROL_SET = java.util.EnumSet.of(EACH_GENERATE_BLOCK_ONCE, EACH_SPEC_ONCE);

	/**
	 * @return the constant named by the value, ignoring case; null for an unknown name
	 */
	public static ElaborationControl from(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Trimming and upper-casing let " no_param_eval " name NO_PARAM_EVAL. valueOf throws
			// for any other name.
			return ElaborationControl.valueOf(value.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			// An unknown name is only logged at debug level and yields null, so callers must
			// handle null.
			DVTLogger.INSTANCE.logDebug("Unknown ElaborationControl: " + value);
		}
		return null;
	}
}
