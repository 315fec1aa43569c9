package ro.evvono.vlogdt.ui.editor.utils;

import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.ui.views.templates.VlogBaseTemplateConfig;
import ro.evvono.vlogdt.ui.views.templates.VlogBaseTemplateConfigCommon;

/**
 * A class with static utility methods.
 *
 */
public class VlogTemplateConfigUtils  {
	
	/**
	 * A method that reindents a text for the given tab size.
	 * 
	 * @param text
	 *            the text to be reindented
	 * @param baseConfig
	 *            the current configuration
	 * @param indent
	 *            the initial indenting
	 * @param addPrefix
	 *            add the line prefix to indented lines or not
	 * @param removeLast
	 *            remove the last line or not
	 * @return the re-indented text
	 */
	public static <T extends VlogBaseTemplateConfig<T>> String reindentLines(String text, final VlogBaseTemplateConfigCommon<T> baseConfig, String indent,
			boolean addPrefix, boolean removeLast) {
		// The end marker serves both as the last-line marker and as the line separator handed to
		// mapLines.
		String indentMarker = baseConfig.getEndMarker();
		if (removeLast) {
			// The trailing marker is removed only when nothing but whitespace follows it, so
			// marker text inside the content survives.
			int i = text.lastIndexOf(indentMarker);
			if (i != -1) {
				boolean isWhitespaceUntilTheEnd = true;
				for (int j = i; j < text.length(); j++) {
					if (!Character.isWhitespace(text.charAt(j))) {
						isWhitespaceUntilTheEnd = false;
						break;
					}
				}
				if (isWhitespaceUntilTheEnd) {
					text = text.substring(0, i);
				}
			}
		}
		// The width is measured after tabs are expanded, so a tab indent and a space indent of
		// equal width strip the same columns from each line.
		final int indentation = TextUtils.expandTabsToColumns(indent, baseConfig.getTabSize()).length();

		return DVTStringUtil.mapLines(text, indentMarker, (s, i) -> {
			String result = TextUtils.stripLeadingWhitespace(TextUtils.expandTabsToColumns(s, baseConfig.getTabSize()), indentation);
			if (addPrefix) {
				return baseConfig.getLinePrefix() + result;
			}
			return result;
		});
	}
}
