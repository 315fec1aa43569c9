package ro.evvono.dvt.ui.views.templates;

/**
 * Helpers of the code templates view; the shared ones stand in {@link TemplatesViewUtilsCommon}.
 */
public class TemplatesViewUtils extends TemplatesViewUtilsCommon {

	/**
	 * Returns the spaces and tabs the text begins with (the indent, without the text after it).
	 */
	public static String determineOffsetIndentExclusive(String text) {
		int end = 0;
		while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) {
			end++;
		}
		return text.substring(0, end);
	}
}
