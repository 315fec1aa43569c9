/*
 * Holds a fixed two-way table that links this plugin's own preference keys, on the left, to longer
 * external preference names, most of them under a DVT.textEditor.vHDL prefix, on the right. The
 * static initializer fills the table once, when the enum class loads, and callers reach it through
 * INSTANCE. getPreferencesMap exposes the whole map, and getEclipsePreference looks up in reverse,
 * from an external name back to the plugin key.
 */
package ro.evvono.vhdldt.ui.preferences;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

public enum VhdlPreferenceMapper {
	INSTANCE;
	
	/**
	 * A Guava BiMap keeps its values unique as well as its keys, which is what lets inverse() in
	 * getEclipsePreference return a single key for each name.
	 */
	private static BiMap<String, String> preferenceMap;
	
	static {
		// put throws IllegalArgumentException for a right-hand name that is already present, and
		// here that would fail class initialization, so each external name may appear only once.
		preferenceMap = HashBiMap.create();
		// The formatting keys are literals with no constant in PrefConst. The content-assist and
		// folding entries further down use PrefConst constants, so renaming one of those keys
		// carries over to this table.
		preferenceMap.put("format.whitespace.trim_end_of_line", "DVT.textEditor.vHDL.formatting.whitespace.trimEndOfLineWhitespace");
		preferenceMap.put("format.whitespace.trim_whitespace_line", "DVT.textEditor.vHDL.formatting.whitespace.trimWhitespaceLines");
		preferenceMap.put("format.whitespace.compact", "DVT.textEditor.vHDL.formatting.whitespace.compactWhitespaceGroups");
		preferenceMap.put("format.whitespace.compact_consecutive_empty_lines", "DVT.textEditor.vHDL.formatting.whitespace.compactConsecutiveEmptyLines");
		preferenceMap.put("format.whitespace.maximum_nof_consecutive_empty_lines", "DVT.textEditor.vHDL.formatting.whitespace.maximumNumberOfConsecutiveEmptyLines");
		preferenceMap.put("format.whitespace.add_before", "DVT.textEditor.vHDL.formatting.whitespace.addWhitespaceBefore");
		preferenceMap.put("format.whitespace.add_after", "DVT.textEditor.vHDL.formatting.whitespace.addWhitespaceAfter");
		
		preferenceMap.put("format.indent.begin", "DVT.textEditor.vHDL.formatting.indentation.then");
		preferenceMap.put("format.indent.params", "DVT.textEditor.vHDL.formatting.indentation.parameters");
		preferenceMap.put("format.indent.more_per_line_if_less_than_enable", "DVT.textEditor.vHDL.formatting.indentation.enableMoreParametersPerLineIfLessThan");
		preferenceMap.put("format.indent.more_per_line_if_less_than_threshold", "DVT.textEditor.vHDL.formatting.indentation.moreParametersPerLineIfLessThan");
		preferenceMap.put("format.indent.preserve_sl_comment_column_zero", "DVT.textEditor.vHDL.formatting.indentation.doNotIndentSingleLineCommentsAtBeginningOfLine");
	
		preferenceMap.put("format.indent.multiline_comments", "DVT.textEditor.vHDL.formatting.indentation.indentMultiLineComments");
		preferenceMap.put("format.indent.ignore_lines", "DVT.textEditor.vHDL.formatting.indentation.ignoreLinesStartingWith");
		preferenceMap.put("format.indent.no_indent_keywords", "DVT.textEditor.vHDL.formatting.indentation.noIndentKeywords");
	
		preferenceMap.put("format.vertical_align", "DVT.textEditor.vHDL.formatting.verticalAlignment.enableVerticalAlignment");
		preferenceMap.put("format.vertical_align.tokens", "DVT.textEditor.vHDL.formatting.verticalAlignment.verticalAlignTokens");
		preferenceMap.put("format.vertical_align.consecutive_lines", "DVT.textEditor.vHDL.formatting.verticalAlignment.onlyConsecutiveLines");
		preferenceMap.put("format.vertical_align.paren", "DVT.textEditor.vHDL.formatting.verticalAlignment.verticalAlignToOpenParenthesis");
		preferenceMap.put("format.vertical_align.sl_comments", "DVT.textEditor.vHDL.formatting.verticalAlignment.verticalAlignSingleLineComments");
		preferenceMap.put("format.vertical_align.vregex", "DVT.textEditor.vHDL.formatting.verticalAlignment.verticalAlignPatterns");
		
		preferenceMap.put("format.line_wrap", "DVT.textEditor.vHDL.formatting.lineWrapping.enableLineWrapping");
		preferenceMap.put("format.line_wrap.threshold", "DVT.textEditor.vHDL.formatting.lineWrapping.lineWidth");
		preferenceMap.put("format.line_wrap.sl_comments", "DVT.textEditor.vHDL.formatting.lineWrapping.wrapSingleLineComments");
		preferenceMap.put("format.line_wrap.ml_comments", "DVT.textEditor.vHDL.formatting.lineWrapping.wrapMultiLineComments");
		
		preferenceMap.put("format.capitalization.keywords", "DVT.textEditor.vHDL.formatting.capitalization.keywords");
		preferenceMap.put("format.capitalization.data_types", "DVT.textEditor.vHDL.formatting.capitalization.dataTypes");
		preferenceMap.put("format.capitalization.attributes", "DVT.textEditor.vHDL.formatting.capitalization.attributes");
		
		preferenceMap.put(PrefConst.CA_IGNORE_CASE_KEY, "DVT.textEditor.vHDL.contentAssist.ignoreCase");
		preferenceMap.put(PrefConst.CA_CAMEL_CASE_KEY, "DVT.textEditor.vHDL.contentAssist.camelCase");
		// Literal that must match the key that PrefConst.isInsertNamedArguments reads.
		preferenceMap.put("ca.insert_named_arguments", "DVT.textEditor.vHDL.contentAssist.insertNamedArguments");
		preferenceMap.put(PrefConst.CA_INSERT_OPTIONAL_ARGUMENTS_KEY, "DVT.textEditor.vHDL.contentAssist.insertOptionalArguments");
		preferenceMap.put(PrefConst.CA_MULTI_LINE_NAMED_ARGUMENTS_KEY, 
			"DVT.textEditor.vHDL.contentAssist.insertNamedArgumentsAsMultiline");
		preferenceMap.put(PrefConst.CA_MULTI_LINE_ORDERED_ARGUMENTS_KEY, 
			"DVT.textEditor.vHDL.contentAssist.insertOrderedArgumentsAsMultiline");
		preferenceMap.put(PrefConst.MODULE_AUTOINSTANCE_PREFIX_KEY,
			"DVT.textEditor.vHDL.contentAssist.auto-Instantiation.instancePrefix");
		preferenceMap.put(PrefConst.GENERATE_SIGNALS_KEY,
			"DVT.textEditor.vHDL.contentAssist.auto-Instantiation.declareSignals");
		preferenceMap.put(PrefConst.CONTENT_ASSIST_PRESERVE_PORT_ORDER_KEY,
			"DVT.textEditor.vHDL.contentAssist.auto-Instantiation.preservePortOrderAndComments");
		
		// Unlike the other entries, this external name has no DVT prefix, so
		// getEclipsePreference("editor.folding") returns "editor.codeFolding".
		preferenceMap.put(PrefConst.CODE_FOLDING_KEY, "editor.folding");
		preferenceMap.put(PrefConst.NUMBER_OF_LINES_KEY, "DVT.textEditor.vHDL.folding.maximumNumberOfLinesInFile");
	}
	
	/**
	 * Returns the map field itself, not a copy, so a put or remove by any caller changes every
	 * later lookup, including those in getEclipsePreference.
	 */
	public BiMap<String, String> getPreferencesMap() {
		return preferenceMap;
		
	}
	
	/**
	 * Despite the parameter name, takes an external name from the right-hand side and returns the
	 * matching plugin key through inverse(); a name that is not in the table gives null.
	 */
	public String getEclipsePreference(String eclipseValue) {
		return preferenceMap.inverse().get(eclipseValue);
	}

}
