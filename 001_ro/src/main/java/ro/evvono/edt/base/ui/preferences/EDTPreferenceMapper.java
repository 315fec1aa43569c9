/*
 * Translates preference keys between a short dotted form (such as "format.line_wrap") and a longer
 * dotted form that starts with "DVT.textEditor" for most entries. The translation uses a single
 * Guava BiMap that the static block fills once when the class loads. The only enum constant gives
 * access to the map in both directions. Callers go from short to long through the map returned by
 * getPreferencesMap, and from long to short through getEclipsePreference.
 */
package ro.evvono.edt.base.ui.preferences;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

/**
 * Map between EDT plugin keys and eclipse keys
 */
public enum EDTPreferenceMapper {

	INSTANCE;

	/**
	 * This is a static field, so every caller shares the same map through INSTANCE. A BiMap keeps
	 * keys and values both unique, and that is what lets the inverse lookup return a single key.
	 */
	private static BiMap<String, String> preferenceMap = HashBiMap.create();

	/*
	 * Fill the map with eclipse keys , EDT plugin keys
	 */
	static {
		// BiMap.put throws IllegalArgumentException if a value is already bound to a different
		// key. If a new entry reused one of these long keys, class initialisation would fail.
		preferenceMap.put("format.whitespace.trim_end_of_line",
				"DVT.textEditor.eLanguage.formatting.whitespace.trimEndOfLineWhitespace");
		preferenceMap.put("format.whitespace.trim_whitespace_line",
				"DVT.textEditor.eLanguage.formatting.whitespace.trimWhitespaceLines");
		preferenceMap.put("format.whitespace.compact",
				"DVT.textEditor.eLanguage.formatting.whitespace.compactWhitespaceGroups");
		preferenceMap.put("format.whitespace.compact_consecutive_empty_lines",
				"DVT.textEditor.eLanguage.formatting.whitespace.compactConsecutiveEmptyLines");
		preferenceMap.put("format.whitespace.maximum_nof_consecutive_empty_lines",
				"DVT.textEditor.eLanguage.formatting.whitespace.maximumNumberOfConsecutiveEmptyLines");
		preferenceMap.put("format.indent.begin", "DVT.textEditor.eLanguage.formatting.indentation.curly");
		preferenceMap.put("format.indent.preserve_sl_comment_column_zero",
				"DVT.textEditor.eLanguage.formatting.indentation.doNotIndentSingleLineCommentsAtBeginningOfLine");
		preferenceMap.put("format.indent.ignore_lines",
				"DVT.textEditor.eLanguage.formatting.indentation.ignoreLinesStartingWith");
		preferenceMap.put("format.vertical_align",
				"DVT.textEditor.eLanguage.formatting.verticalAlignment.enableVerticalAlignment");
		preferenceMap.put("format.vertical_align.tokens",
				"DVT.textEditor.eLanguage.formatting.verticalAlignment.verticalAlignTokens");
		preferenceMap.put("format.vertical_align.consecutive_lines",
				"DVT.textEditor.eLanguage.formatting.verticalAlignment.onlyConsecutiveLines");
		preferenceMap.put("format.vertical_align.sl_comments",
				"DVT.textEditor.eLanguage.formatting.verticalAlignment.verticalAlignSingleLineComments");
		preferenceMap.put("format.line_wrap", "DVT.textEditor.eLanguage.formatting.lineWrapping.enableLineWrapping");
		preferenceMap.put("format.line_wrap.threshold",
				"DVT.textEditor.eLanguage.formatting.lineWrapping.lineWidth");
		preferenceMap.put("format.line_wrap.sl_comments",
				"DVT.textEditor.eLanguage.formatting.lineWrapping.wrapSingleLineComments");
		preferenceMap.put("format.line_wrap.ml_comments",
				"DVT.textEditor.eLanguage.formatting.lineWrapping.wrapMultiLineComments");
		preferenceMap.put("ca.ignore_case", "DVT.textEditor.eLanguage.contentAssist.ignoreCase");
		preferenceMap.put("ca.camel_case", "DVT.textEditor.eLanguage.contentAssist.camelCase");
		preferenceMap.put("ca.insert_optional_arguments",
				"DVT.textEditor.eLanguage.contentAssist.insertOptionalArguments");
		preferenceMap.put("editor.jump_to_defined_method_layer",
				"DVT.textEditor.eLanguage.jumpToDefinedMethodLayer");
		// This pair does not follow the prefix convention of the other entries. Its long side is
		// just "editor.folding", and lookups must use that exact string.
		preferenceMap.put("editor.codeFolding", "editor.folding");
		preferenceMap.put("editor.numberOfLines", "DVT.textEditor.eLanguage.folding.maximumNumberOfLinesInFile");

	}

	/**
	 * Get the Key Value map
	 * @return map of keys
	 */
	public BiMap<String, String> getPreferencesMap() {
		// Returns the live static map and not a copy, so any change a caller makes is seen by
		// every later lookup, including getEclipsePreference.
		return preferenceMap;
	}

	/**
	 * Gets the key mapped to the given value in the preference map
	 * @param key is the value
	 * @return the key string
	 */
	public String getEclipsePreference(String key) {
		// Despite the parameter name, the argument is looked up among the map's values (the long
		// form) and the matching short key is returned. For example, "editor.folding" gives
		// "editor.codeFolding". Unknown input gives null.
		return preferenceMap.inverse().get(key);
	}

}
