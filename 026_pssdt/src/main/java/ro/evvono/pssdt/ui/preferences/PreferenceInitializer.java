/*
 * Fills the default layer of the PSS plugin's preference store: syntax-highlighting styles,
 * outline visibility flags, content-assist, smart-typing, auto-indent, keyword and type lists, and
 * editor and formatter options. Eclipse calls initializeDefaultPreferences through
 * AbstractPreferenceInitializer, and that method runs the private helpers in a fixed order,
 * passing most of them one store fetched from the PSSPlugin singleton. Each setDefault only
 * supplies a fallback, so any value a user has stored still wins. Two calls reach outside the
 * plugin store: the bracket-matching keys go into the shared EditorsUI store, and a task-tag
 * dictionary is registered with the spell-check engine.
 */
package ro.evvono.pssdt.ui.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.ui.editors.text.EditorsUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.spelling.SpellCheckEngine;
import ro.evvono.dvt.ui.editor.spelling.TaskTagDictionary;
import ro.evvono.dvt.ui.guifilters.DVTPredefinedGUIFilters;
import ro.evvono.pssdt.core.PSSPlugin;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

  /**
   * Calls every helper once. If the same key is given a default twice, the later call overwrites
   * the earlier one, so moving a helper in this order can change which default survives.
   */
  @Override
  public void initializeDefaultPreferences() {
    // This one store goes to every helper except initializeLanguageElements, which fetches the
    // same plugin store again on its own.
    IPreferenceStore store = PSSPlugin.getDefault().getPreferenceStore();

    initializeMarkOccurences(store);
    initializeSyntaxPreferences(store);
    initializeOutlinePreferences(store);
    initializeContentAssistPreferences(store);
    initializeTypingPreferences(store);
    initializeAutoindentPreferences(store);
    initializeLanguageElements();
    initializeEditorPreferences(store);
  }

  /**
   * Mark-occurrences is on unless the user turns it off.
   */
  private void initializeMarkOccurences(final IPreferenceStore store) {
    // Enable mark occurrences
    store.setDefault("markOccurrences", true);
  }

  /**
   * Each highlight category gets three keys: "highlight.<name>.color", set through
   * PreferenceConverter so the color constant is saved in the store's string form, plus ".bold"
   * and ".italic" booleans. A new category should define all three keys.
   */
  void initializeSyntaxPreferences(final IPreferenceStore store) {
    // Default coloring preferences
    store.setDefault("highlight.semantic.value", true);

    // This is only an on/off flag. Its color, bold and italic values come from the separate
    // "highlight.template_id" keys below.
    store.setDefault("highlight.x_template_id.value", false);

    PreferenceConverter.setDefault(store, "highlight.default.color", PrefConst.DEFAULT_COLOR);
    store.setDefault("highlight.default.bold", false);
    store.setDefault("highlight.default.italic", false);

    PreferenceConverter.setDefault(store, "highlight.comment.color", PrefConst.COMMENT_COLOR);
    store.setDefault("highlight.comment.bold", false);
    store.setDefault("highlight.comment.italic", true);

    PreferenceConverter.setDefault(store, "highlight.comment_task.color", PrefConst.COMMENT_TASK_COLOR);
    store.setDefault("highlight.comment_task.bold", true);
    store.setDefault("highlight.comment_task.italic", false);

    PreferenceConverter.setDefault(store, "highlight.comment_pragma.color", PrefConst.COMMENT_PRAGMA_COLOR);
    store.setDefault("highlight.comment_pragma.bold", true);
    store.setDefault("highlight.comment_pragma.italic", false);

    PreferenceConverter.setDefault(store, "highlight.javadoc_tags.color", PrefConst.JAVADOC_TAGS_COLOR);
    store.setDefault("highlight.javadoc_tags.bold", true);
    store.setDefault("highlight.javadoc_tags.italic", false);

    PreferenceConverter.setDefault(store, "highlight.keyword.color", PrefConst.KEYWORD_COLOR);
    store.setDefault("highlight.keyword.bold", true);
    store.setDefault("highlight.keyword.italic", false);

    // The template_id category takes its color from PrefConst.PREFIX_COLOR, so editing that
    // constant recolors this category.
    PreferenceConverter.setDefault(store, "highlight.template_id.color", PrefConst.PREFIX_COLOR);
    store.setDefault("highlight.template_id.bold", false);
    store.setDefault("highlight.template_id.italic", true);

    PreferenceConverter.setDefault(store, "highlight.types.color", PrefConst.TYPES_COLOR);
    store.setDefault("highlight.types.bold", true);
    store.setDefault("highlight.types.italic", false);

    PreferenceConverter.setDefault(store, "highlight.number.color", PrefConst.NUMBER_COLOR);
    store.setDefault("highlight.number.bold", false);
    store.setDefault("highlight.number.italic", false);

    PreferenceConverter.setDefault(store, "highlight.string.color", PrefConst.STRING_COLOR);
    store.setDefault("highlight.string.bold", false);
    store.setDefault("highlight.string.italic", false);

    PreferenceConverter.setDefault(store, "highlight.escaped_id.color", PrefConst.ESCAPED_ID_COLOR);
    store.setDefault("highlight.escaped_id.bold", false);
    store.setDefault("highlight.escaped_id.italic", false);

    PreferenceConverter.setDefault(store, "highlight.comment_hyperlink.color", PrefConst.COMMENT_HYPERLINK_COLOR);
    store.setDefault("highlight.comment_hyperlink.bold", false);
    store.setDefault("highlight.comment_hyperlink.italic", true);

    PreferenceConverter.setDefault(store, "highlight.semantic_method.color", PrefConst.SEMANTIC_METHOD_COLOR);
    store.setDefault("highlight.semantic_method.bold", false);
    store.setDefault("highlight.semantic_method.italic", false);

    PreferenceConverter.setDefault(store, "highlight.semantic_field.color", PrefConst.SEMANTIC_FIELD_COLOR);
    store.setDefault("highlight.semantic_field.bold", false);
    store.setDefault("highlight.semantic_field.italic", false);

    PreferenceConverter.setDefault(store, "highlight.semantic_instances.color", PrefConst.SEMANTIC_INSTANCE_COLOR);
    store.setDefault("highlight.semantic_instances.bold", false);
    store.setDefault("highlight.semantic_instances.italic", false);

    PreferenceConverter.setDefault(store, "highlight.semantic_port.color", PrefConst.SEMANTIC_PORT_COLOR);
    store.setDefault("highlight.semantic_port.bold", false);
    store.setDefault("highlight.semantic_port.italic", true);

    PreferenceConverter.setDefault(store, "highlight.semantic_out_port.color", PrefConst.SEMANTIC_OUT_PORT_COLOR);
    store.setDefault("highlight.semantic_out_port.bold", false);
    store.setDefault("highlight.semantic_out_port.italic", false);

    PreferenceConverter.setDefault(store, "highlight.semantic_action_handle.color", PrefConst.SEMANTIC_ACTION_HANDLE_COLOR);
    store.setDefault("highlight.semantic_action_handle.bold", false);
    store.setDefault("highlight.semantic_action_handle.italic", false);

    PreferenceConverter.setDefault(store, "highlight.semantic_action.color", PrefConst.SEMANTIC_ACTION_COLOR);
    store.setDefault("highlight.semantic_action.bold", true);
    store.setDefault("highlight.semantic_action.italic", false);

    PreferenceConverter.setDefault(store, "highlight.semantic_pool_of_flow.color", PrefConst.SEMANTIC_POOL_OF_FLOW_COLOR);
    store.setDefault("highlight.semantic_pool_of_flow.bold", true);
    store.setDefault("highlight.semantic_pool_of_flow.italic", false);

    PreferenceConverter.setDefault(store, "highlight.semantic_pool_of_resource.color", PrefConst.SEMANTIC_POOL_OF_RESOURCE_COLOR);
    store.setDefault("highlight.semantic_pool_of_resource.bold", true);
    store.setDefault("highlight.semantic_pool_of_resource.italic", false);
    
    PreferenceConverter.setDefault(store, "highlight.semantic_share.color", PrefConst.SEMANTIC_SHARE_COLOR);
    store.setDefault("highlight.semantic_share.bold", false);
    store.setDefault("highlight.semantic_share.italic", false);
    
    PreferenceConverter.setDefault(store, "highlight.semantic_lock.color", PrefConst.SEMANTIC_LOCK_COLOR);
    store.setDefault("highlight.semantic_lock.bold", false);
    store.setDefault("highlight.semantic_lock.italic", true);

    PreferenceConverter.setDefault(store, "highlight.semantic_variable.color", PrefConst.SEMANTIC_VARIABLE_COLOR);
    store.setDefault("highlight.semantic_variable.bold", false);
    store.setDefault("highlight.semantic_variable.italic", false);

    PreferenceConverter.setDefault(store, "highlight.semantic_symbol.color", PrefConst.SEMANTIC_SYMBOL_COLOR);
    store.setDefault("highlight.semantic_symbol.bold", false);
    store.setDefault("highlight.semantic_symbol.italic", false);

    PreferenceConverter.setDefault(store, "highlight.semantic_component.color", PrefConst.SEMANTIC_COMPONENT_COLOR);
    store.setDefault("highlight.semantic_component.bold", true);
    store.setDefault("highlight.semantic_component.italic", false);

    PreferenceConverter.setDefault(store, "highlight.semantic_enum_item.color", PrefConst.SEMANTIC_ENUM_ITEM_COLOR);
    store.setDefault("highlight.semantic_enum_item.bold", true);
    store.setDefault("highlight.semantic_enum_item.italic", false);

    // Static constants are the only category here whose defaults turn on both bold and italic.
    PreferenceConverter.setDefault(store, "highlight.semantic_static_const.color", PrefConst.SEMANTIC_STATIC_CONST_COLOR);
    store.setDefault("highlight.semantic_static_const.bold", true);
    store.setDefault("highlight.semantic_static_const.italic", true);

    PreferenceConverter.setDefault(store, "highlight.semantic_constant.color", PrefConst.SEMANTIC_CONSTANT_COLOR);
    store.setDefault("highlight.semantic_constant.bold", true);
    store.setDefault("highlight.semantic_constant.italic", false);

    PreferenceConverter.setDefault(store, "highlight.semantic_argument.color", PrefConst.SEMANTIC_ARGUMENT_COLOR);
    store.setDefault("highlight.semantic_argument.bold", false);
    store.setDefault("highlight.semantic_argument.italic", false);

    // The extra spaces between arguments don't change what is stored.
    PreferenceConverter.setDefault(store, "highlight.label.color",   PrefConst.LABEL_COLOR);
    store.setDefault("highlight.label.bold",  true);
    store.setDefault("highlight.label.italic",  false);

    PreferenceConverter.setDefault(store, "highlight.preproc.color", PrefConst.PREPROC_COLOR);
    store.setDefault("highlight.preproc.bold", true);
    store.setDefault("highlight.preproc.italic", false);
  }


  /**
   * Uses no parameter and fetches the store itself. This gives the same store as the caller's, so
   * moving this call in the order has no effect on which store it writes to.
   */
  void initializeLanguageElements() {
    IPreferenceStore store = PSSPlugin.getDefault().getPreferenceStore();

    // The concatenation gives "pss.language", so the two keys become "pss.language.keywords" and
    // "pss.language.types".
    String prefix = "pss" + "." + "language";
    // One semicolon-terminated string, and the last word also ends with ';'. To add a keyword,
    // append "word;" with no spaces; a missing separator would join two keywords into one token.
    store.setDefault(prefix + ".keywords",
      "abstract;action;activity;as;assert;before;bind;bins;body;buffer;" +
      "class;compile;component;const;constraint;covergroup;coverpoint;" +
      "cross;declaration;default;disable;dist;do;dynamic;else;enum;exec;export;" +
      "extend;false;file;forall;foreach;function;has;header;if;iff;ignore_bins;" +
      "illegal_bins;import;in;init;init_up;init_down;inout;input;instance;" +
      "lock;match;memory;null;option;output;override;package;parallel;pool;post_solve;post_activity;" +
      "pre_solve;private;protected;public;rand;randomize;ref;repeat;replicate;resource;return;run_end;run_start;schedule;select;" +
      "sequence;share;soft;solve;state;static;stream;struct;super;symbol;" +
      "target;true;type;type_option;typedef;unique;while;with;" +
      "break;continue;list;array;map;set;" +
      "pure;" +
      "join_branch;join_select;join_first;join_none;"
    );

    // Eight built-in type names in the same "word;" form as the keyword list. For example, the
    // list begins "bit;bool;", which gives the entries bit and bool.
    store.setDefault(prefix + ".types", "bit;bool;chandle;int;float32;float64;string;void;");
  }

  void initializeOutlinePreferences(final IPreferenceStore store) {
    // Separate from the visibility flags below and defaults to false.
    store.setDefault("outline.prefs_changed", false);

    // All twelve outline element kinds are shown by default.
    store.setDefault("outline.show_packages",       true);
    store.setDefault("outline.show_components",     true);
    store.setDefault("outline.show_structs",        true);
    store.setDefault("outline.show_actions",        true);
    store.setDefault("outline.show_covergroups",    true);
    store.setDefault("outline.show_types",          true);
    store.setDefault("outline.show_activities",     true);
    store.setDefault("outline.show_functions",      true);
    store.setDefault("outline.show_exec_blocks",    true);
    store.setDefault("outline.show_constraints",    true);
    store.setDefault("outline.show_blocks",         true);
    store.setDefault("outline.show_fields",         true);
    
    // Runs after the show_* defaults are set and passes the same store, tagged with the PSS
    // language kind, to the shared predefined-filter helper.
    DVTPredefinedGUIFilters.putOutlineFilter(LanguageKind.PSS, store);
  }

  void initializeContentAssistPreferences(final IPreferenceStore store) {
    // Case-insensitive, camel-case and prefix matching are all enabled for completion by default.
    store.setDefault("ca.ignore_case", true);
    store.setDefault("ca.camel_case", true);
    store.setDefault("ca.prefix_match", true);
    // Stored as one plain string, not a list, so any code that reads it gets exactly these
    // characters.
    store.setDefault("ca.chars_trigger", ".,= ,::");
    // Completion does not insert a lone proposal by itself unless the user enables it.
    store.setDefault("ca.auto_insert_single", false);

    // Signal names on autoranges preferences
    store.setDefault("contentAssist.autoRange.preservePortOrderAndComments", true);
    // String default, read as text rather than a flag.
    store.setDefault("contentAssist.module_autoinstance_prefix", "u_");
    store.setDefault("contentAssist.generateSignals", true);
  }

  void initializeTypingPreferences(final IPreferenceStore store) {
    // Smart typing preferences
    store.setDefault("typing.quote_case", true);
    // Auto-closing for quotes, parentheses, brackets, braces and comments is on by default.
    store.setDefault("typing.paran_case", true);
    store.setDefault("typing.brack_case", true);
    store.setDefault("typing.curly_case", true);
    store.setDefault("typing.comments_case", true);

    // Smart encloser preferences
    store.setDefault("typing.enclose.brack_case", true);
    // The enclose-selection variants are also all on.
    store.setDefault("typing.enclose.curly_case", true);
    store.setDefault("typing.enclose.paran_case", true);
    store.setDefault("typing.enclose.quote_case", true);

    // Major transformation preferences
    store.setDefault("typing.transform_dot_dot_to_assign", false);
    // All four typing transformations are off by default.
    store.setDefault("typing.transform_comma_comma_to_assign", false);
    store.setDefault("typing.transform_semicolon_to_assign", false);
    store.setDefault("typing.transform_whitespace", false);
  }

  void initializeAutoindentPreferences(final IPreferenceStore store) {
    // The key is phrased negatively, so the default false leaves auto-indent active.
    store.setDefault("autoindent.disabled", false);
  }

  /**
   * Besides setting defaults, this helper registers a TaskTagDictionary built over the plugin
   * store with the SpellCheckEngine singleton.
   */
  void initializeEditorPreferences(final IPreferenceStore store) {
    // setup a custom dictionary for the task tag annotations
    SpellCheckEngine.getInstance().registerDictionary(new TaskTagDictionary(store));

    // Negated key: false means tooltips are shown.
    store.setDefault("editor.disable_tool_tips", false);

    // Compare viewer threshold
    store.setDefault("disable.compareviewer", 100000);

    // matching brackets options
    PreferenceConverter.setDefault(EditorsUI.getPreferenceStore(), "matchingBracketsPSSColor", PrefConst.MATCHING_BRACKETS_HIGHLIGHT_COLOR_VAL);
    // Set directly on the EditorsUI store because a boolean needs no conversion.
    EditorsUI.getPreferenceStore().setDefault("matchingBracketsPSSEnable", true);

    // Enable code folding by default
    store.setDefault("editor.codeFolding", true);
    // Enable manual code folding by default
    store.setDefault("editor.manualCodeFolding", true);
    // Default maximum number of lines for the editor
    store.setDefault("editor.numberOfLines", 10000);

    // enabling highlight for inactive code
    store.setDefault("inactiveCodeHighlightEnable", true);
    // Inactive-code highlighting lives in the plugin store and, like the syntax colors, goes
    // through PreferenceConverter.
    PreferenceConverter.setDefault(store, "inactiveCodeHighlightColor", PrefConst.INACTIVE_CODE_HIGHLIGHT_COLOR_VAL);

    // capitalization options
    store.setDefault("format.capitalization.keywords", 1);
    // All three capitalization options get the same integer default, stored as an int.
    store.setDefault("format.capitalization.data_types", 1);
    store.setDefault("format.capitalization.attributes", 1);

    // options for whitespaces
    store.setDefault("format.whitespace.trim_end_of_line", true);
    // By default, trailing whitespace is trimmed and whitespace-only lines are cleaned, while
    // compacting stays off.
    store.setDefault("format.whitespace.trim_whitespace_line", true);
    store.setDefault("format.whitespace.compact", false);
    store.setDefault("format.whitespace.compact_consecutive_empty_lines", false);
    // Integer default of 1, stored next to the compaction flags, which both default to false.
    store.setDefault("format.whitespace.maximum_nof_consecutive_empty_lines", 1);
    store.setDefault("format.whitespace.add_after", "");
    store.setDefault("format.whitespace.add_before", "");

    // options for indentation
    store.setDefault("format.indent.begin", 1);
    // The four indentation options get the same integer default as the capitalization options.
    store.setDefault("format.indent.else", 1);
    store.setDefault("format.indent.params", 1);
    store.setDefault("format.indent.preproc", 1);
    // Boolean indentation options stored next to the integer ones; both default to true.
    store.setDefault("format.indent.preserve_sl_comment_column_zero", true);
    store.setDefault("format.indent.multiline_comments", true);
    store.setDefault("format.indent.no_indent_keywords", "");
    store.setDefault("format.indent.ignore_lines", "");

    // options line wrapping
    store.setDefault("format.line_wrap", false);
    // The wrap width of 80 is stored even though wrapping itself defaults to false.
    store.setDefault("format.line_wrap.threshold", 80);
    store.setDefault("format.line_wrap.sl_comments", false);
    store.setDefault("format.line_wrap.ml_comments", false);

    // options vertical align
    store.setDefault("format.vertical_align", false);
    // All vertical-alignment options default to off.
    store.setDefault("format.vertical_align.sl_comments", false);
    store.setDefault("format.vertical_align.paren", false);
    store.setDefault("format.vertical_align.curly", false);
    store.setDefault("format.vertical_align.vregex", "");
    // This key was already set earlier in this method with the same value. Because this later call
    // wins, a change made only to the earlier line would be overwritten here.
    store.setDefault("format.indent.no_indent_keywords", "");

    // options external format options
    store.setDefault("format.pre_external", false);
    // Each external command string is paired with a boolean that defaults to false. There are
    // three pairs: pre-format, post-format, and the main external formatter.
    store.setDefault("format.pre_external.command", "pre_format_code %f");
    store.setDefault("format.post_external", false);
    store.setDefault("format.post_external.command", "post_format_code %f");
    store.setDefault("format.external", false);
    store.setDefault("format.external.command", "format_code %f");

    // options preview
    store.setDefault("format.preview.show_invisible_characters", false);
    // The preview has its own wrap threshold of 50, separate from the main threshold of 80 set
    // above.
    store.setDefault("format.preview.line_wrap_threshold", 50);

    // options format on paste
    store.setDefault("format.format_on_paste", "Disabled");
  }

}
