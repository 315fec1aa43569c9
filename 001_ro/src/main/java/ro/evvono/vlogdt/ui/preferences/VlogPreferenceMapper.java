/*
 * Holds a fixed two-way table of string pairs that is built once in a static initializer. Each
 * pair links a short dotted key (format, ca, contentAssist, refactor, search, editor or
 * field-editor entry) to a longer, fully qualified SystemVerilog preference name. The single enum
 * constant exposes the table: getPreferencesMap hands out the map itself, while
 * getEclipsePreference reads it backwards, from a long name to its key. Because the table is a
 * Guava BiMap, each long name can belong to only one key, which keeps the reverse lookup
 * unambiguous.
 */
package ro.evvono.vlogdt.ui.preferences;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

/**
 * The one-constant enum serves as a singleton. Any outside access to INSTANCE triggers class
 * initialization, which runs the static block, so the map is full before either method can be
 * called from outside.
 */
public enum VlogPreferenceMapper {
  
  INSTANCE;
  
  /**
   * Keys are the short dotted names and values are the long qualified names, and both directions
   * must stay one to one. The field is not final, but the shown code assigns it only in the static
   * block.
   */
  private static BiMap<String, String> preferencesMap;
  
  static {
    
    // HashBiMap.put throws IllegalArgumentException when a value is already bound to a different
    // key, so adding an entry that reuses an existing long name under a new key would make class
    // initialization fail.
    preferencesMap = HashBiMap.create();
    
    
    // Whitespace entries come first: format.whitespace keys pair with names in the
    // formatting.whitespace group.
    preferencesMap.put(
        "format.whitespace.trim_end_of_line",
        "DVT.textEditor.systemVerilog.formatting.whitespace.trimEndOfLineWhitespace"
    );
    
    preferencesMap.put(
        "format.whitespace.trim_whitespace_line",
        "DVT.textEditor.systemVerilog.formatting.whitespace.trimWhitespaceLines"
    );
    
    preferencesMap.put(
        "format.whitespace.compact",
        "DVT.textEditor.systemVerilog.formatting.whitespace.compactWhitespaceGroups"
    );
    
    preferencesMap.put(
        "format.whitespace.compact_consecutive_empty_lines",
        "DVT.textEditor.systemVerilog.formatting.whitespace.compactConsecutiveEmptyLines"
    );
    
    preferencesMap.put(
        "format.whitespace.maximum_nof_consecutive_empty_lines",
        "DVT.textEditor.systemVerilog.formatting.whitespace.maximumNumberOfConsecutiveEmptyLines"
    );
    
    preferencesMap.put(
        "format.whitespace.add_before",
        "DVT.textEditor.systemVerilog.formatting.whitespace.addWhitespaceBefore"
    );
    
    preferencesMap.put(
        "format.whitespace.add_after",
        "DVT.textEditor.systemVerilog.formatting.whitespace.addWhitespaceAfter"
    );
    
    preferencesMap.put(
        "format.whitespace.remove_nl_before",
        "DVT.textEditor.systemVerilog.formatting.whitespace.removeNewLineBefore"
    );
    
    preferencesMap.put(
        "format.whitespace.remove_nl_after",
        "DVT.textEditor.systemVerilog.formatting.whitespace.removeNewLineAfter"
    );
    
    // Indentation entries start here, with format.indent keys and formatting.indentation values.
    // Key and value wordings often differ, as skip_assigns pairing with indentMulti-lineAssigns
    // shows, so neither side can be derived from the other.
    preferencesMap.put(
        "format.indent.implicit_semi_macros",
        "DVT.textEditor.systemVerilog.formatting.indentation.implicitSemiMacros"
    );
    
    preferencesMap.put(
        "format.indent.begin",
        "DVT.textEditor.systemVerilog.formatting.indentation.optionalBegin"
    );
    
    preferencesMap.put(
        "format.indent.else",
        "DVT.textEditor.systemVerilog.formatting.indentation.else"
    );
    
    preferencesMap.put(
        "format.indent.params",
        "DVT.textEditor.systemVerilog.formatting.indentation.parameters"
    );
    
    preferencesMap.put(
        "format.indent.more_per_line_if_less_than_enable",
        "DVT.textEditor.systemVerilog.formatting.indentation.enableMoreParametersPerLineIfLessThan"
    );
    
    preferencesMap.put(
        "format.indent.more_per_line_if_less_than_threshold",
        "DVT.textEditor.systemVerilog.formatting.indentation.moreParametersPerLineIfLessThan"
    );
    
    preferencesMap.put(
        "format.indent.preproc",
        "DVT.textEditor.systemVerilog.formatting.indentation.preprocessing"
    );
    
    preferencesMap.put(
        "format.indent.preserve_sl_comment_column_zero",
        "DVT.textEditor.systemVerilog.formatting.indentation.doNotIndentSingleLineCommentsAtBeginningOfLine"
    );
    
    preferencesMap.put(
        "format.indent.multiline_comments",
        "DVT.textEditor.systemVerilog.formatting.indentation.indentMultiLineComments"
    );
    
    preferencesMap.put(
        "format.indent.skip_assigns",
        "DVT.textEditor.systemVerilog.formatting.indentation.indentMulti-lineAssigns"
    );
    
    // This key separates its last segments with dots (skip.ml.macro.definitions) rather than
    // underscores, and lookups must use the string exactly as written.
    preferencesMap.put(
        "format.indent.skip.ml.macro.definitions",
        "DVT.textEditor.systemVerilog.formatting.indentation.doNotIndentMulti-lineMacroDefinitions"
    );

    preferencesMap.put(
        "format.indent.assume_implicit_semi_macros",
        "DVT.textEditor.systemVerilog.formatting.indentation.assumeImplicitSemiMacros"
    );
    
    preferencesMap.put(
        "format.indent.add_new_line_after_begin_and_before_end",
        "DVT.textEditor.systemVerilog.formatting.indentation.addNewLineAfterBeginAndBeforeEnd"
    );
    
    preferencesMap.put(
        "format.indent.add_new_line_after_end",
        "DVT.textEditor.systemVerilog.formatting.indentation.addNewLineAfterEnd"
    );
    
    preferencesMap.put(
        "format.indent.ignore_lines",
        "DVT.textEditor.systemVerilog.formatting.indentation.ignoreLinesStartingWith"
    );
    
    preferencesMap.put(
        "format.indent.no_indent_keywords",
        "DVT.textEditor.systemVerilog.formatting.indentation.noIndentKeywords"
    );
    
    // Same key and same value as the implicit_semi_macros entry above. The BiMap accepts an
    // identical pair and still holds a single entry for it, so the map size does not grow.
    preferencesMap.put(
        "format.indent.implicit_semi_macros",
        "DVT.textEditor.systemVerilog.formatting.indentation.implicitSemiMacros"
    );

    preferencesMap.put(
        "format.indent.open_scope_macros",
        "DVT.textEditor.systemVerilog.formatting.indentation.openScopeMacros"
    );
    
    preferencesMap.put(
        "format.indent.close_scope_macros",
        "DVT.textEditor.systemVerilog.formatting.indentation.closeScopeMacros"
    );
    
    // The bare format.vertical_align key is an entry of its own next to its longer sub-keys,
    // because the map treats keys as flat strings with no hierarchy.
    preferencesMap.put(
        "format.vertical_align",
        "DVT.textEditor.systemVerilog.formatting.verticalAlignment.enableVerticalAlignment"
    );
    
    preferencesMap.put(
        "format.vertical_align.independent_ifdefs",
        "DVT.textEditor.systemVerilog.formatting.verticalAlignment.independentPreprocessingScopes"
    );
    
    preferencesMap.put(
        "format.vertical_align.tokens",
        "DVT.textEditor.systemVerilog.formatting.verticalAlignment.verticalAlignTokens"
    );
    
    preferencesMap.put(
        "format.vertical_align.consecutive_lines",
        "DVT.textEditor.systemVerilog.formatting.verticalAlignment.onlyConsecutiveLines"
    );
    
    preferencesMap.put(
        "format.vertical_align.paren",
        "DVT.textEditor.systemVerilog.formatting.verticalAlignment.verticalAlignToOpenParenthesis"
    );
    
    preferencesMap.put(
        "format.vertical_align.curly",
        "DVT.textEditor.systemVerilog.formatting.verticalAlignment.verticalAlignToOpenCurly"
    );
    
    preferencesMap.put(
        "format.vertical_align.sl_comments",
        "DVT.textEditor.systemVerilog.formatting.verticalAlignment.verticalAlignSingleLineComments"
    );
    
    preferencesMap.put(
        "format.vertical_align.vregex",
        "DVT.textEditor.systemVerilog.formatting.verticalAlignment.verticalAlignPatterns"
    );
    
    // Unlike its neighbours, this key spells vertical.align with dots instead of vertical_align,
    // so a prefix match on format.vertical_align misses it.
    preferencesMap.put(
        "format.vertical.align.vregex.compact.whitespace",
        "DVT.textEditor.systemVerilog.formatting.verticalAlignment.compactWhitespaceForVerticalAlignPatterns"
    );
    
    // Line-wrapping entries: format.line_wrap itself pairs with the enable name, and its
    // .threshold sub-key pairs with lineWidth.
    preferencesMap.put(
        "format.line_wrap",
        "DVT.textEditor.systemVerilog.formatting.lineWrapping.enableLineWrapping"
    );
    
    preferencesMap.put(
        "format.line_wrap.threshold",
        "DVT.textEditor.systemVerilog.formatting.lineWrapping.lineWidth"
    );
    
    preferencesMap.put(
        "format.line_wrap.sl_comments",
        "DVT.textEditor.systemVerilog.formatting.lineWrapping.wrapSingleLineComments"
    );
    
    preferencesMap.put(
        "format.line_wrap.ml_comments",
        "DVT.textEditor.systemVerilog.formatting.lineWrapping.wrapMultiLineComments"
    );
    
    //Content Assist preferences map
    preferencesMap.put(
        "ca.ignore_case",
        "DVT.textEditor.systemVerilog.contentAssist.ignoreCase"
    );
    
    // Content-assist keys use the short ca. prefix while their values sit in the contentAssist
    // group, and the wordings drift, as hide_predefined_functions pairing with
    // hidePredefinedMethod shows.
    preferencesMap.put(
        "ca.camel_case",
        "DVT.textEditor.systemVerilog.contentAssist.camelCase"
    );
    
    preferencesMap.put(
        "ca.insert_named_arguments",
        "DVT.textEditor.systemVerilog.contentAssist.insertNamedArguments"
    );
    
    preferencesMap.put(
        "ca.insert_optional_arguments",
        "DVT.textEditor.systemVerilog.contentAssist.insertOptionalArguments"
    );
    
    preferencesMap.put(
        "ca.multi_line_named_arguments",
        "DVT.textEditor.systemVerilog.contentAssist.insertNamedArgumentsAsMultiline"
    );
    
    preferencesMap.put(
        "ca.multi_line_ordered_arguments",
        "DVT.textEditor.systemVerilog.contentAssist.insertOrderedArgumentsAsMultiline"
    );
    
    preferencesMap.put(
        "ca.context_end_block",
        "DVT.textEditor.systemVerilog.contentAssist.insertContextInformationAfterEndBlock"
    );
    
    preferencesMap.put(
        "ca.hide_predefined_functions",
        "DVT.textEditor.systemVerilog.contentAssist.hidePredefinedMethod"
    );
    
    preferencesMap.put(
        "ca.multi_line_assignment_pattern",
        "DVT.textEditor.systemVerilog.contentAssist.insertStructAssignmentAsMultiline"
    );
    
    preferencesMap.put(
        "ca.type_compatible_argument",
        "DVT.textEditor.systemVerilog.contentAssist.insertMatchingVariablesAsArguments"
    );
    
    // From here the keys switch to a contentAssist. prefix with camel-case endings, and every
    // value in this run sits in the auto-Instantiation subgroup.
    preferencesMap.put(
        "contentAssist.module_autoinstance_prefix",
        "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.instancePrefix"
    );
    
    preferencesMap.put(
        "contentAssist.generateWires",
        "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.declareWires"
    );
    
    preferencesMap.put(
        "contentAssist.useLogic",
        "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.useLogic"
    );
    
    preferencesMap.put(
        "contentAssist.insertParameterAssignments",
        "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.insertParameterAssignments"
    );
    
    preferencesMap.put(
        "contentAssist.declareParameters",
        "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.declareParameters"
    );
    
    preferencesMap.put(
        "contentAssist.groupPortsByDirection",
        "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.groupPortsByDirection"
    );
    
    preferencesMap.put(
        "contentAssist.sortPortsAlphabetically",
        "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.sortPortsAlphabetically"
    );
    
    preferencesMap.put(
        "contentAssist.preserveComments",
        "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.preservePortComments"
    );
    
    preferencesMap.put(
        "contentAssist.autoRange",
        "DVT.textEditor.systemVerilog.contentAssist.auto-Instantiation.insertBusSignalsRange"
    );
    
    //Refactor
    preferencesMap.put(
        "refactor.ignore_javadoc_comments",
        "DVT.systemVerilog.refactoring.ignoreComments"
    );
    
    // Refactoring values leave out the textEditor segment used above, so the long names do not all
    // share one prefix.
    preferencesMap.put(
        "refactor.macro_expand_all_levels",
        "DVT.systemVerilog.refactoring.expandMacroAllLevels"
    );
    
    preferencesMap.put(
        "refactor.macro_expand_inline",
        "DVT.systemVerilog.refactoring.expandMacroInline"
    );
    
    preferencesMap.put(
        "refactor.enforce_condition_data_type_to_bit",
        "DVT.systemVerilog.refactoring.enforceConditionDataTypeToBit"
    );
    
    //Search
    preferencesMap.put(
        "search.vlogdt.disable_hit_inside_macro_argument",
        "DVT.systemVerilog.references.disableMacroCallArgumentDetection"
    );
    
    // The editor.numberOfLines key maps into the folding group, not an editor group, so a value's
    // group cannot be inferred from its key.
    preferencesMap.put(
        "editor.numberOfLines",
        "DVT.textEditor.systemVerilog.folding.maximumNumberOfLinesInFile"
    );
    
    preferencesMap.put(
        "editor.treat_g_editor_as_readonly",
        "DVT.textEditor.systemVerilog.pVerilog.treatGEditorAsReadOnly"
    );
    
    // Field-editor values contain spaces and must be passed to getEclipsePreference with those
    // spaces intact. The uvm_ and ovm_ keys pair with parallel PrintRadix and FieldOperations
    // names.
    preferencesMap.put(
        "uvm_field_radix",
        "DVT.XVM FieldEditor.systemVerilog.UVM PrintRadix"
    );
    
    preferencesMap.put(
        "uvm_field_operations",
        "DVT.XVM FieldEditor.systemVerilog.UVM FieldOperations"
    );

    preferencesMap.put(
        "ovm_field_radix",
        "DVT.XVM FieldEditor.systemVerilog.OVM PrintRadix"
    );
    
    preferencesMap.put(
        "ovm_field_operations",
        "DVT.XVM FieldEditor.systemVerilog.OVM FieldOperations"
    );
    
  }

  /**
   * Returns the shared static map itself, not a copy, so a put or remove by any caller changes
   * what getEclipsePreference sees everywhere.
   */
  public BiMap<String, String> getPreferencesMap() {
    return preferencesMap;
  }
  
  /**
   * Reverse lookup through the BiMap's inverse view. Given the full trimEndOfLineWhitespace name,
   * it returns format.whitespace.trim_end_of_line; a name that is not in the table gives null.
   */
  public String getEclipsePreference(String toolPreference) {
    return preferencesMap.inverse().get(toolPreference);
  }
  
}
