/*
 * Static, category-filtered debug logging through DVTLogger: a message is written only when
 * setEnabledCategories has supplied a set containing its category. logBlockStart and logBlockEnd
 * bracket nested work and share a static depth with logIndented, which prefixes two spaces per
 * level. Callers must pair each start with an end in the same category to keep that depth right.
 */
package ro.evvono.dvt.ui.editor.formatter.util;

import java.util.Set;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Used for logging/dumping formatting of partitions, positions etc.
 * 
 * It can be configured with a set of categories. If a category is enabled, messages
 * matching that category are logged, otherwise they are not.
 * 
 * NOTE: set categories using <code>setEnabledCategories()</code>.
 */
public class CFSyso {

	public final static String CATEGORY_MISC = "MISC";
	public final static String CATEGORY_FLOW = "FLOW";
	public final static String CATEGORY_PERFORMANCE = "PERFORMANCE";
	public final static String CATEGORY_TRANSFORM = "TRANSFORM";
	public final static String CATEGORY_INDENT = "INDENT";
	public final static String CATEGORY_CREATE_ACTION = "CREATE_ACTION";
	public final static String CATEGORY_APPLY_ACTION = "APPLY_ACTION";
	public final static String CATEGORY_VALIGN = "VALIGN";

	public final static String CATEGORY_POSITIONS = "POSITIONS";
	public final static String CATEGORY_POSITIONS_AFFECTED = "POSITIONS_AFFECTED";

	/**
	 * Null, the initial value, disables every category. The caller's set is stored, not copied, so
	 * later changes to it change what is logged.
	 */
	private static Set<String> enabledCategories;

	/**
	 * Each level adds two spaces, so depth 2 prefixes four; a negative depth adds none.
	 */
	private static int indentDepth = 0;

	public static void setEnabledCategories(Set<String> enabledCategories) {
		CFSyso.enabledCategories = enabledCategories;
	}

	public static void logBuilder(String category, StringBuilder sb) {
		if (enabledCategories == null || !enabledCategories.contains(category)) {
			return;
		}

		DVTLogger.INSTANCE.logDebug(sb.toString());

	}

	public static void logMessage(String category, String message) {
		if (enabledCategories == null || !enabledCategories.contains(category)) {
			return;
		}

		DVTLogger.INSTANCE.logDebug(message);

	}

	public static void logMessageResettingIndent(String category,
			String message, boolean resetIndent) {
		if (enabledCategories == null || !enabledCategories.contains(category)) {
			return;
		}

		// Resetting before logBlockStart means this message is logged at depth 1, two spaces in.
		if (resetIndent) {
			indentDepth = 0;
		}

		logBlockStart(category, message);

	}

	public static void logBlockStart(String category, String message) {
		if (enabledCategories == null || !enabledCategories.contains(category)) {
			return;
		}

		indentDepth++;

		logIndented(category, message + " -> START");

	}

	public static void logBlockEnd(String category, String message) {
		if (enabledCategories == null || !enabledCategories.contains(category)) {
			return;
		}

		// END is logged before the decrement so it lines up with its START line.
		logIndented(category, message + " <- END");

		indentDepth--;

	}

	public static void logIndented(String category, String message) {
		if (enabledCategories == null || !enabledCategories.contains(category)) {
			return;
		}

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < indentDepth; i++) {
			sb.append("  ");
		}

		sb.append(message);
		logBuilder(category, sb);

	}


}
