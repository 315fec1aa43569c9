/*
 * Holds a fixed two-way table between short preference keys and long dotted preference names, so a
 * caller can translate a name in either direction. The table is a static Guava BiMap filled once
 * by the static initializer, which the JVM runs before INSTANCE or either method can be reached.
 * getPreferencesMap hands out that same map for key-to-name lookups, while getEclipsePreference
 * goes the other way through the map's inverse view. All state lives in the single enum constant's
 * class, so every caller sees the same entries.
 */
package ro.evvono.vlogdt.ui.preferences;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

/**
 * Map for preferences
 * <p>
 * Maps preference keys to DVT preference names.
 */
public enum VlogPreferenceMapper {
    /**
     * Enum singleton: the JVM creates this one constant during thread-safe class initialization,
     * and since the enum has no instance fields, INSTANCE is only an access point to the static
     * table.
     */
    INSTANCE;

    /**
     * A BiMap keeps values unique as well as keys, which is what makes the reverse lookup in
     * getEclipsePreference well defined; its inverse view is backed by this same map.
     */
    private static BiMap<String, String> preferenceMap;

    static {
        // HashBiMap.put throws IllegalArgumentException when the value is already bound to a
        // different key, and thrown here that would fail class initialization and leave the enum
        // unusable, so any new entry needs both a fresh key and a fresh name; putting an identical
        // pair again leaves the map unchanged.
        preferenceMap = HashBiMap.create();
        // Whitespace group: keys under "format.whitespace." pair with names in the
        // formatting.whitespace section; only the two names are stored, never a value or default.
        preferenceMap.put("format.whitespace.trim_end_of_line",
                "DVT.textEditor.systemVerilog.formatting.whitespace.trimEndOfLineWhitespace");
        preferenceMap.put("format.whitespace.trim_whitespace_line",
                "DVT.textEditor.systemVerilog.formatting.whitespace.trimWhitespaceLines");
        preferenceMap.put("format.whitespace.compact",
                "DVT.textEditor.systemVerilog.formatting.whitespace.compactWhitespaceGroups");
        preferenceMap.put("format.whitespace.compact_consecutive_empty_lines",
                "DVT.textEditor.systemVerilog.formatting.whitespace.compactConsecutiveEmptyLines");
        // This preference holds a count, yet the table treats it like any other string pair; no
        // type information travels with the entry.
        preferenceMap.put("format.whitespace.maximum_nof_consecutive_empty_lines",
                "DVT.textEditor.systemVerilog.formatting.whitespace.maximumNumberOfConsecutiveEmptyLines");
        preferenceMap.put("format.whitespace.add_before",
                "DVT.textEditor.systemVerilog.formatting.whitespace.addWhitespaceBefore");
        preferenceMap.put("format.whitespace.add_after",
                "DVT.textEditor.systemVerilog.formatting.whitespace.addWhitespaceAfter");
        preferenceMap.put("format.whitespace.remove_nl_before",
                "DVT.textEditor.systemVerilog.formatting.whitespace.removeNewLineBefore");
        preferenceMap.put("format.whitespace.remove_nl_after",
                "DVT.textEditor.systemVerilog.formatting.whitespace.removeNewLineAfter");
        // Indentation group: keys under "format.indent." pair with names in the
        // formatting.indentation section.
        preferenceMap.put("format.indent.implicit_semi_macros",
                "DVT.textEditor.systemVerilog.formatting.indentation.implicitSemiMacros");
        preferenceMap.put("format.indent.begin",
                "DVT.textEditor.systemVerilog.formatting.indentation.optionalBegin");
        preferenceMap.put("format.indent.else",
                "DVT.textEditor.systemVerilog.formatting.indentation.else");
        preferenceMap.put("format.indent.params",
                "DVT.textEditor.systemVerilog.formatting.indentation.parameters");
        // The enable flag here and the threshold on the next entry are separate pairs, so
        // translating one name gives no link to the other.
        preferenceMap.put("format.indent.more_per_line_if_less_than_enable",
                "DVT.textEditor.systemVerilog.formatting.indentation.enableMoreParametersPerLineIfLessThan");
        preferenceMap.put("format.indent.more_per_line_if_less_than_threshold",
                "DVT.textEditor.systemVerilog.formatting.indentation.moreParametersPerLineIfLessThan");
        preferenceMap.put("format.indent.preproc",
                "DVT.textEditor.systemVerilog.formatting.indentation.preprocessing");
        preferenceMap.put("format.indent.preserve_sl_comment_column_zero",
                "DVT.textEditor.systemVerilog.formatting.indentation.doNotIndentSingleLineCommentsAtBeginningOfLine");
        preferenceMap.put("format.indent.multiline_comments",
                "DVT.textEditor.systemVerilog.formatting.indentation.indentMultiLineComments");
        preferenceMap.put("format.indent.skip_assigns",
                "DVT.textEditor.systemVerilog.formatting.indentation.indentMulti-lineAssigns");
        preferenceMap.put("format.indent.skip.ml.macro.definitions",
                "DVT.textEditor.systemVerilog.formatting.indentation.doNotIndentMulti-lineMacroDefinitions");
        preferenceMap.put("format.indent.assume_implicit_semi_macros",
                "DVT.textEditor.systemVerilog.formatting.indentation.assumeImplicitSemiMacros");
        preferenceMap.put("format.indent.add_new_line_after_begin_and_before_end",
                "DVT.textEditor.systemVerilog.formatting.indentation.addNewLineAfterBeginAndBeforeEnd");
        preferenceMap.put("format.indent.add_new_line_after_end",
                "DVT.textEditor.systemVerilog.formatting.indentation.addNewLineAfterEnd");
        preferenceMap.put("format.indent.ignore_lines",
                "DVT.textEditor.systemVerilog.formatting.indentation.ignoreLinesStartingWith");
        preferenceMap.put("format.indent.no_indent_keywords",
                "DVT.textEditor.systemVerilog.formatting.indentation.noIndentKeywords");
        preferenceMap.put("format.indent.implicit_semi_macros",
                "DVT.textEditor.systemVerilog.formatting.indentation.implicitSemiMacros");
        preferenceMap.put("format.indent.open_scope_macros",
                "DVT.textEditor.systemVerilog.formatting.indentation.openScopeMacros");
        preferenceMap.put("format.indent.close_scope_macros",
                "DVT.textEditor.systemVerilog.formatting.indentation.closeScopeMacros");
        // "format.vertical_align" is a key in its own right as well as the prefix of the keys
        // below it; lookups are exact string matches, so the prefix never matches the longer keys.
        preferenceMap.put("format.vertical_align",
                "DVT.textEditor.systemVerilog.formatting.verticalAlignment.enableVerticalAlignment");
        preferenceMap.put("format.vertical_align.independent_ifdefs",
                "DVT.textEditor.systemVerilog.formatting.verticalAlignment.independentPreprocessingScopes");
        preferenceMap.put("format.vertical_align.tokens",
                "DVT.textEditor.systemVerilog.formatting.verticalAlignment.verticalAlignTokens");
        preferenceMap.put("format.vertical_align.consecutive_lines",
                "DVT.textEditor.systemVerilog.formatting.verticalAlignment.onlyConsecutiveLines");
        preferenceMap.put("format.vertical_align.paren",
                "DVT.textEditor.systemVerilog.formatting.verticalAlignment.verticalAlignToOpenParenthesis");
        preferenceMap.put("format.vertical_align.curly",
                "DVT.textEditor.systemVerilog.formatting.verticalAlignment.verticalAlignToOpenCurly");
        preferenceMap.put("format.vertical_align.sl_comments",
                "DVT.textEditor.systemVerilog.formatting.verticalAlignment.verticalAlignSingleLineComments");
        preferenceMap.put("format.vertical_align.vregex",
                "DVT.textEditor.systemVerilog.formatting.verticalAlignment.verticalAlignPatterns");
        // The key is spelled with dots where its neighbours use "vertical_align", and since lookup
        // is exact, "format.vertical_align.vregex.compact.whitespace" would find nothing.
        preferenceMap.put("format.vertical.align.vregex.compact.whitespace",
                "DVT.textEditor.systemVerilog.formatting.verticalAlignment.compactWhitespaceForVerticalAlignPatterns");
        // Line wrapping group; "format.line_wrap.threshold" pairs with the lineWidth name.
        preferenceMap.put("format.line_wrap",
                "DVT.textEditor.systemVerilog.formatting.lineWrapping.enableLineWrapping");
        preferenceMap.put("format.line_wrap.threshold",
                "DVT.textEditor.systemVerilog.formatting.lineWrapping.lineWidth");
        preferenceMap.put("format.line_wrap.sl_comments",
                "DVT.textEditor.systemVerilog.formatting.lineWrapping.wrapSingleLineComments");
        preferenceMap.put("format.line_wrap.ml_comments",
                "DVT.textEditor.systemVerilog.formatting.lineWrapping.wrapMultiLineComments");
        // Content assist group, using the short "ca." key prefix.
        preferenceMap.put("ca.ignore_case",
                "DVT.textEditor.systemVerilog.contentAssist.ignoreCase");
        preferenceMap.put("ca.camel_case",
                "DVT.textEditor.systemVerilog.contentAssist.camelCase");
        preferenceMap.put("ca.insert_named_arguments",
                "DVT.textEditor.systemVerilog.contentAssist.insertNamedArguments");
        preferenceMap.put("ca.insert_optional_arguments",
                "DVT.textEditor.systemVerilog.contentAssist.insertOptionalArguments");
        preferenceMap.put("ca.multi_line_named_arguments",
                "DVT.textEditor.systemVerilog.contentAssist.insertNamedArgumentsAsMultiline");
        preferenceMap.put("ca.multi_line_ordered_arguments",
                "DVT.textEditor.systemVerilog.contentAssist.insertOrderedArgumentsAsMultiline");
        preferenceMap.put("ca.context_end_block",
                "DVT.textEditor.systemVerilog.contentAssist.insertContextInformationAfterEndBlock");
        preferenceMap.put("ca.hide_predefined_functions",
                "DVT.textEditor.systemVerilog.contentAssist.hidePredefinedMethod");
        preferenceMap.put("ca.multi_line_assignment_pattern",
                "DVT.textEditor.systemVerilog.contentAssist.insertStructAssignmentAsMultiline");
        preferenceMap.put("ca.type_compatible_argument",
                "DVT.textEditor.systemVerilog.contentAssist.insertMatchingVariablesAsArguments");
        // These auto-instantiation keys use the "contentAssist." prefix rather than "ca.", while
        // their names sit in the same contentAssist section, so a key cannot be derived from its
        // name by rewriting a prefix; this table is the only link.
        preferenceMap.put("contentAssist.module_autoinstance_prefix",
                "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.instancePrefix");
        preferenceMap.put("contentAssist.generateWires",
                "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.declareWires");
        preferenceMap.put("contentAssist.useLogic",
                "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.useLogic");
        preferenceMap.put("contentAssist.insertParameterAssignments",
                "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.insertParameterAssignments");
        preferenceMap.put("contentAssist.declareParameters",
                "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.declareParameters");
        preferenceMap.put("contentAssist.groupPortsByDirection",
                "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.groupPortsByDirection");
        preferenceMap.put("contentAssist.sortPortsAlphabetically",
                "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.sortPortsAlphabetically");
        preferenceMap.put("contentAssist.preserveComments",
                "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.preservePortComments");
        preferenceMap.put("contentAssist.autoRange",
                "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.insertBusSignalsRange");
        // Refactoring names leave out the textEditor segment that most other names carry, another
        // reason the mapping has to be listed pair by pair.
        preferenceMap.put("refactor.ignore_javadoc_comments",
                "DVT.systemVerilog.refactoring.ignoreComments");
        preferenceMap.put("refactor.macro_expand_all_levels",
                "DVT.systemVerilog.refactoring.expandMacroAllLevels");
        preferenceMap.put("refactor.macro_expand_inline",
                "DVT.systemVerilog.refactoring.expandMacroInline");
        preferenceMap.put("refactor.enforce_condition_data_type_to_bit",
                "DVT.systemVerilog.refactoring.enforceConditionDataTypeToBit");
        preferenceMap.put("search.vlogdt.disable_hit_inside_macro_argument",
                "DVT.systemVerilog.references.disableMacroCallArgumentDetection");
        // Each editor preference name below keeps its own section path; the keys only share the
        // "editor." prefix.
        preferenceMap.put("editor.numberOfLines",
                "DVT.textEditor.systemVerilog.folding.maximumNumberOfLinesInFile");
        preferenceMap.put("editor.treat_g_editor_as_readonly",
                "DVT.textEditor.systemVerilog.pVerilog.treatGEditorAsReadOnly");
        // Names containing spaces are stored exactly as written, and a lookup must match them
        // character for character, spaces included.
        preferenceMap.put("uvm_field_radix",
                "DVT.XVM FieldEditor.systemVerilog.UVM PrintRadix");
        preferenceMap.put("uvm_field_operations",
                "DVT.XVM FieldEditor.systemVerilog.UVM FieldOperations");
        preferenceMap.put("ovm_field_radix",
                "DVT.XVM FieldEditor.systemVerilog.OVM PrintRadix");
        preferenceMap.put("ovm_field_operations",
                "DVT.XVM FieldEditor.systemVerilog.OVM FieldOperations");
    }

    /**
     * Get preference map
     *
     * @return BiMap<String, String>
     */
    public BiMap<String, String> getPreferencesMap() {
        // Returns the live static map, not a copy, so a put or remove through it changes what
        // every caller and the inverse view see, and a put that breaks value uniqueness throws;
        // for example, get("ca.camel_case") returns
        // "DVT.textEditor.systemVerilog.contentAssist.camelCase".
        return preferenceMap;
    }

    /**
     * Get the preference key associated with the given DVT preference name.
     *
     * @param key DVT preference name
     * @return preference key
     */
    public String getEclipsePreference(String key) {
        // Looks the name up in the inverse view, which reflects the current map contents;
        // "DVT.textEditor.systemVerilog.lineWrapping" gives null because it is not a stored name,
        // while "DVT.textEditor.systemVerilog.formatting.lineWrapping.lineWidth" gives
        // "format.line_wrap.threshold".
        return preferenceMap.inverse().get(key);
    }
}
