/*
 * Records default values for the MSDL editor's preferences. initializeDefaultPreferences gets the
 * plugin's preference store once and hands it through a fixed chain of helpers, each covering one
 * area: occurrence marking, syntax highlighting, outline, content assist, typing, autoindent,
 * language word lists, editor and formatting. Nearly every call is a setDefault, which fills only
 * the default layer, so values a user has set still win when read. Three calls do more than record
 * plugin defaults: the outline filter registration, the spell-check dictionary registration, and
 * the matching-bracket settings, which go to the EditorsUI store.
 */
package ro.evvono.msdldt.ui.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.ui.editors.text.EditorsUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.spelling.SpellCheckEngine;
import ro.evvono.dvt.ui.editor.spelling.TaskTagDictionary;
import ro.evvono.dvt.ui.guifilters.DVTPredefinedGUIFilters;
import ro.evvono.msdldt.core.MSDLPlugin;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

    /**
     * This is the AbstractPreferenceInitializer callback, and it is the only entry point here. The
     * helpers below are package-private, and apart from initializeLanguageElements each writes
     * only into the store it is given.
     */
    @Override
    public void initializeDefaultPreferences() {
        // The store is fetched once and shared by every helper that takes a parameter, so all of
        // their defaults land in the same plugin store.
        final IPreferenceStore store = MSDLPlugin.getInstance().getPreferenceStore();
        initializeMarkOccurences(store);
        initializeSyntaxPreferences(store);
        initializeOutlinePreferences(store);
        initializeContentAssistPreferences(store);
        initializeTypingPreferences(store);
        initializeAutoindentPreferences(store);
        // This helper takes no argument and looks up the plugin store again through
        // MSDLPlugin.getInstance(), so it writes to the same store only while that call returns
        // the same plugin.
        initializeLanguageElements();
        // This call runs last, so the spell-check dictionary it registers is built on a store that
        // already holds every other default set above.
        initializeEditorPreferences(store);
    }

    private void initializeMarkOccurences(final IPreferenceStore store) {
        // Occurrence marking is a single boolean flag and is on unless the user turns it off.
        store.setDefault("markOccurrences", true);
    }

    /**
     * Each highlighting category uses three keys sharing one prefix: .color, .bold and .italic.
     * Colors go through PreferenceConverter, which saves them in its own string form, so readers
     * must fetch them with PreferenceConverter rather than getString. The .value keys are on/off
     * switches for whole features and are separate from the style keys.
     */
    void initializeSyntaxPreferences(IPreferenceStore store) {
        // Syntax highlighting
        // Initialize default checkbox values
        store.setDefault("highlight.semantic.value", true);

        // Template-id highlighting is enabled, but the x_template_id variant starts disabled. The
        // two are independent flags.
        store.setDefault("highlight.template_id.value",         true);
        store.setDefault("highlight.x_template_id.value",       false);

        // Initialize color values, bold, italic.
        PreferenceConverter.setDefault(store, "highlight.default.color",                       PrefConst.DEFAULT_COLOR);
        // The fallback "default" category is plain: neither bold nor italic.
        store.setDefault("highlight.default.bold",                                             false);
        store.setDefault("highlight.default.italic",                                           false);

        PreferenceConverter.setDefault(store, "highlight.comment.color",                       PrefConst.COMMENT_COLOR);
        store.setDefault("highlight.comment.bold",                                             false);
        // Comments are italic but not bold. Hyperlinks inside comments, on the next keys, share
        // that italic style but get their own color.
        store.setDefault("highlight.comment.italic",                                           true);

        PreferenceConverter.setDefault(store, "highlight.comment_hyperlink.color",             PrefConst.COMMENT_HYPERLINK_COLOR);
        store.setDefault("highlight.comment_hyperlink.bold",                                   false);
        store.setDefault("highlight.comment_hyperlink.italic",                                 true);

        PreferenceConverter.setDefault(store, "highlight.comment_pragma.color",                PrefConst.COMMENT_PRAGMA_COLOR);
        store.setDefault("highlight.comment_pragma.bold",                                      true);
        store.setDefault("highlight.comment_pragma.italic",                                    false);

        PreferenceConverter.setDefault(store, "highlight.comment_task.color",                  PrefConst.COMMENT_TASK_COLOR);
        store.setDefault("highlight.comment_task.bold",                                        true);
        store.setDefault("highlight.comment_task.italic",                                      false);

        PreferenceConverter.setDefault(store, "highlight.event.color",                         PrefConst.EVENT_COLOR);
        store.setDefault("highlight.event.bold",                                               false);
        store.setDefault("highlight.event.italic",                                             false);

        PreferenceConverter.setDefault(store, "highlight.javadoc_tags.color",                  PrefConst.JAVADOC_TAGS_COLOR);
        store.setDefault("highlight.javadoc_tags.bold",                                        true);
        store.setDefault("highlight.javadoc_tags.italic",                                      false);

        // The phrases this style applies to come from the msdl.language.keyphrases list set in
        // initializeLanguageElements.
        PreferenceConverter.setDefault(store, "highlight.keyphrase.color",                     PrefConst.KEYPHRASE_COLOR);               // Keyphrases. ex: is only
        store.setDefault("highlight.keyphrase.bold",                                           true);
        store.setDefault("highlight.keyphrase.italic",                                         false);

        // Keywords are bold. The words themselves come from msdl.language.keywords.
        PreferenceConverter.setDefault(store, "highlight.keyword.color",                       PrefConst.KEYWORD_COLOR);
        store.setDefault("highlight.keyword.bold",                                             true);
        store.setDefault("highlight.keyword.italic",                                           false);

        PreferenceConverter.setDefault(store, "highlight.number.color",                        PrefConst.NUMBER_COLOR);
        store.setDefault("highlight.number.bold",                                              false);
        store.setDefault("highlight.number.italic",                                            false);

        // The template_id style takes its color from PrefConst.PREFIX_COLOR, and it is italic by
        // default.
        PreferenceConverter.setDefault(store, "highlight.template_id.color",                   PrefConst.PREFIX_COLOR);
        store.setDefault("highlight.template_id.bold",                                         false);
        store.setDefault("highlight.template_id.italic",                                       true);

        // The semantic_* categories are the colors used when semantic highlighting is on
        // (highlight.semantic.value). Actors, enum items, labels, modifiers and scenarios are
        // bold, while arguments, fields and methods are plain.
        PreferenceConverter.setDefault(store, "highlight.semantic_actor.color",                PrefConst.SEMANTIC_ACTOR_COLOR);
        store.setDefault("highlight.semantic_actor.bold",                                      true);
        store.setDefault("highlight.semantic_actor.italic",                                    false);

        PreferenceConverter.setDefault(store, "highlight.semantic_argument.color",             PrefConst.SEMANTIC_ARGUMENT_COLOR);
        store.setDefault("highlight.semantic_argument.bold",                                   false);
        store.setDefault("highlight.semantic_argument.italic",                                 false);

        PreferenceConverter.setDefault(store, "highlight.semantic_enum_item.color",            PrefConst.SEMANTIC_ENUM_ITEM_COLOR);
        store.setDefault("highlight.semantic_enum_item.bold",                                  true);
        store.setDefault("highlight.semantic_enum_item.italic",                                false);

        PreferenceConverter.setDefault(store, "highlight.semantic_field.color",                PrefConst.SEMANTIC_FIELD_COLOR);
        store.setDefault("highlight.semantic_field.bold",                                      false);
        store.setDefault("highlight.semantic_field.italic",                                    false);

        PreferenceConverter.setDefault(store, "highlight.semantic_label.color",                PrefConst.SEMANTIC_LABEL_COLOR);
        store.setDefault("highlight.semantic_label.bold",                                      true);
        store.setDefault("highlight.semantic_label.italic",                                    false);

        PreferenceConverter.setDefault(store, "highlight.semantic_method.color",               PrefConst.SEMANTIC_METHOD_COLOR);
        store.setDefault("highlight.semantic_method.bold",                                     false);
        store.setDefault("highlight.semantic_method.italic",                                   false);

        PreferenceConverter.setDefault(store, "highlight.semantic_modifier.color",             PrefConst.SEMANTIC_MODIFIER_COLOR);
        store.setDefault("highlight.semantic_modifier.bold",                                   true);
        store.setDefault("highlight.semantic_modifier.italic",                                 false);

        PreferenceConverter.setDefault(store, "highlight.semantic_scenario.color",             PrefConst.SEMANTIC_SCENARIO_COLOR);
        store.setDefault("highlight.semantic_scenario.bold",                                   true);
        store.setDefault("highlight.semantic_scenario.italic",                                 false);

        // Declarations of modifiers and scenarios have their own _decl keys, so a declaration can
        // be styled apart from its uses. By default both are bold.
        PreferenceConverter.setDefault(store, "highlight.semantic_modifier_decl.color",        PrefConst.SEMANTIC_MODIFIER_DECL_COLOR);
        store.setDefault("highlight.semantic_modifier_decl.bold",                              true);
        store.setDefault("highlight.semantic_modifier_decl.italic",                            false);

        PreferenceConverter.setDefault(store, "highlight.semantic_scenario_decl.color",        PrefConst.SEMANTIC_SCENARIO_DECL_COLOR);
        store.setDefault("highlight.semantic_scenario_decl.bold",                              true);
        store.setDefault("highlight.semantic_scenario_decl.italic",                            false);

        PreferenceConverter.setDefault(store, "highlight.string.color",                        PrefConst.STRING_COLOR);
        store.setDefault("highlight.string.bold",                                              false);
        store.setDefault("highlight.string.italic",                                            false);

        // The type names styled here come from msdl.language.types, for example int, speed and
        // time.
        PreferenceConverter.setDefault(store, "highlight.types.color",                         PrefConst.TYPES_COLOR);
        store.setDefault("highlight.types.bold",                                               true);
        store.setDefault("highlight.types.italic",                                             false);

        // Units are bold. The list of unit names comes from msdl.language.units.
        PreferenceConverter.setDefault(store, "highlight.units.color",                         PrefConst.UNITS_COLOR);
        store.setDefault("highlight.units.bold",                                               true);
        store.setDefault("highlight.units.italic",                                             false);
    }

    /**
     * Each language word list is stored as one string default, with entries separated by
     * semicolons. A reader must split on ';' to get the words. The keyword list ends with a
     * trailing semicolon and the others do not, so a parser must cope with an empty last piece. A
     * word can appear in more than one list: "in" is both a keyword and a unit.
     */
    void initializeLanguageElements() {
        // This method reads the store itself instead of taking a parameter like the other helpers.
        final IPreferenceStore store = MSDLPlugin.getInstance().getPreferenceStore();

        // Keywords
        store.setDefault("msdl.language.keywords",
                "actor;and;any;call;cover;def;default;do;else;emit;empty;event;extend;external;false;first_of;for;if;import;in;is;keep;like;match;mix;modifier;multi_match;not;null;of;on;one_of;or;pass;parallel;repeat;sample;scenario;serial;soft;struct;true;try;type;undefined;until;wait;when;with;$e_code;$end;set;");

        // Keyphrases
        store.setDefault("msdl.language.keyphrases", "is also;is first;is only;list of");

        // Types
        store.setDefault("msdl.language.types",
                "bool;int;int64;uint;uint64;real;string;acceleration;angle;angular_speed;distance;speed;temperature;time;weight");

        // Units
        store.setDefault("msdl.language.units",
                "nm_per_ms_cubed;mpspsps;meter_per_sec_cubed;mile_per_sec_cubed;kphps;mpsps;meter_per_sec_sqr;mile_per_hour_per_sec;deg;degree;rad;radian;degree_per_second;radian_per_second;mm;millimeter;cm;centimeter;in;inch;feet;m;meter;km;kilometer;mile;kph;kilometer_per_hour;mph;mile_per_hour;meter_per_second;mps;c;celsius;f;fahrenheit;ms;millisecond;s;sec;second;min;minute;hr;hour;kg;kilogram;ton");
    }
    
    /**
     * Every outline section is shown by default. outline.prefs_changed starts false and is a
     * separate flag from the show_* switches.
     */
    void  initializeOutlinePreferences(IPreferenceStore store) {
        store.setDefault("outline.prefs_changed", false);
        store.setDefault("outline.show_packages", true);
        store.setDefault("outline.show_components", true);
        store.setDefault("outline.show_structs", true);
        store.setDefault("outline.show_actions", true);
        store.setDefault("outline.show_covergroups", true);
        store.setDefault("outline.show_types", true);
        store.setDefault("outline.show_activities", true);
        store.setDefault("outline.show_functions", true);
        store.setDefault("outline.show_exec_blocks", true);
        store.setDefault("outline.show_constraints", true);
        store.setDefault("outline.show_blocks", true);
        store.setDefault("outline.show_fields", true);
        
        // After the show_* defaults are in place, the predefined outline filter for
        // LanguageKind.MSDL is written into the same store through DVTPredefinedGUIFilters.
        DVTPredefinedGUIFilters.putOutlineFilter(LanguageKind.MSDL, store);
    }
    
    /**
     * Content assist matching ignores case and accepts camel-case and prefix matches.
     * ca.chars_trigger is kept as one raw string, and a single proposal is not inserted
     * automatically.
     */
    void initializeContentAssistPreferences(IPreferenceStore store) {
        store.setDefault("ca.ignore_case"            , true);
        store.setDefault("ca.camel_case"             , true);
        store.setDefault("ca.prefix_match"           , true);
        store.setDefault("ca.chars_trigger"          , ".,= ,::");
        store.setDefault("ca.auto_insert_single"     , false);
        store.setDefault("contentAssist.autoRange.preservePortOrderAndComments", true);
        // New module instances get "u_" as the default name prefix, stored as a plain string.
        store.setDefault("contentAssist.module_autoinstance_prefix", "u_");
        store.setDefault("contentAssist.generateSignals", true);
    }

    /**
     * Auto-closing of quotes, parentheses, brackets, curly braces and comments is on. The
     * enclose.* keys switch the same pairs separately for wrapping, so each can be turned off on
     * its own.
     */
    void initializeTypingPreferences(IPreferenceStore store) {
        store.setDefault("typing.quote_case"               , true);
        store.setDefault("typing.paran_case"               , true);
        store.setDefault("typing.brack_case"               , true);
        store.setDefault("typing.curly_case"               , true);
        store.setDefault("typing.comments_case"            , true);

        store.setDefault("typing.enclose.brack_case"       , true);
        store.setDefault("typing.enclose.curly_case"       , true);
        store.setDefault("typing.enclose.paran_case"       , true);
        store.setDefault("typing.enclose.quote_case"       , true);

        // All typing transformations start disabled, so typed characters are left as entered
        // unless the user enables them.
        store.setDefault("typing.transform_dot_dot_to_assign"     , false);
        store.setDefault("typing.transform_comma_comma_to_assign" , false);
        store.setDefault("typing.transform_semicolon_to_assign"   , false);
        store.setDefault("typing.transform_whitespace"            , false);
    }

    void initializeAutoindentPreferences(final IPreferenceStore store) {
        // The key is a "disabled" flag, so false here means autoindent is active by default.
        store.setDefault("autoindent.disabled", false);
    }

    void initializeEditorPreferences(final IPreferenceStore store) {
        // Spell checker
        // register the task tag dictionary with the spell check engine by default
        SpellCheckEngine.getInstance().registerDictionary(new TaskTagDictionary(store));

        // Editor
        store.setDefault("editor.disable_tool_tips"                      , false);
        store.setDefault("disable.compareviewer", 100000);
        // The matching-bracket color and switch are written to the shared EditorsUI store, not the
        // plugin store, so code reading them must query EditorsUI.getPreferenceStore().
        PreferenceConverter.setDefault(EditorsUI.getPreferenceStore(), "matchingBracketsMSDLColor", PrefConst.MATCHING_BRACKETS_HIGHLIGHT_COLOR_VAL);
        EditorsUI.getPreferenceStore().setDefault("matchingBracketsMSDLEnable", true);
        // Automatic and manual code folding are both on by default.
        store.setDefault("editor.codeFolding"                           , true);
        store.setDefault("editor.manualCodeFolding"                     , true);
        store.setDefault("editor.numberOfLines"                         , 10000);

        // Inactive code highlighting is on. Its color, set next, goes through PreferenceConverter
        // like the syntax colors.
        store.setDefault("inactiveCodeHighlightEnable"                  , true);
        PreferenceConverter.setDefault(store, "inactiveCodeHighlightColor", PrefConst.INACTIVE_CODE_HIGHLIGHT_COLOR_VAL);

        // Formatting
        store.setDefault("format.capitalization.keywords", 1);
        store.setDefault("format.capitalization.data_types", 1);
        store.setDefault("format.capitalization.attributes", 1);

        // Trailing whitespace and whitespace-only lines are trimmed by default, while compaction
        // stays off. The limit of one consecutive empty line is still stored even though
        // compaction starts disabled.
        store.setDefault("format.whitespace.trim_end_of_line"                   , true);
        store.setDefault("format.whitespace.trim_whitespace_line"               , true);
        store.setDefault("format.whitespace.compact"                            , false);
        store.setDefault("format.whitespace.compact_consecutive_empty_lines"    , false);
        store.setDefault("format.whitespace.maximum_nof_consecutive_empty_lines", 1);
        store.setDefault("format.whitespace.add_after"                          , "");
        store.setDefault("format.whitespace.add_before"                         , "");

        // Indentation settings are stored as integers. The two comment-related flags below are
        // booleans.
        store.setDefault("format.indent.begin"                                  , 1);
        store.setDefault("format.indent.else"                                   , 1);
        store.setDefault("format.indent.params"                                 , 1);
        store.setDefault("format.indent.preproc"                                , 1);
        store.setDefault("format.indent.preserve_sl_comment_column_zero"        , true);
        store.setDefault("format.indent.multiline_comments"                     , true);
        // An empty keyword list and an empty ignore-lines value mean no extra entries until the
        // user adds some.
        store.setDefault("format.indent.no_indent_keywords"                     , "");
        store.setDefault("format.indent.ignore_lines"                           , "");

        // Line wrapping is off, but its 80-column threshold is stored anyway, so turning wrapping
        // on alone uses that width.
        store.setDefault("format.line_wrap"                      , false);
        store.setDefault("format.line_wrap.threshold"            , 80);
        store.setDefault("format.line_wrap.sl_comments"          , false);
        store.setDefault("format.line_wrap.ml_comments"          , false);

        // Vertical alignment and all of its sub-options start disabled, with an empty alignment
        // regex.
        store.setDefault("format.vertical_align"                 , false);
        store.setDefault("format.vertical_align.sl_comments"     , false);
        store.setDefault("format.vertical_align.paren"           , false);
        store.setDefault("format.vertical_align.curly"           , false);
        store.setDefault("format.vertical_align.vregex"          , "");

        store.setDefault("format.indent.no_indent_keywords"      , "");

        // Each external hook pairs an enable flag, which starts false, with a command template.
        // The template is stored as a default even while the flag is off, so enabling the flag
        // picks it up without further setup.
        store.setDefault("format.pre_external"                   , false);
        store.setDefault("format.pre_external.command"           , "pre_format_code %f");

        // The post-format hook follows the same pattern as the pre-format hook: disabled, with a
        // stored command template.
        store.setDefault("format.post_external"                  , false);
        store.setDefault("format.post_external.command"          , "post_format_code %f");

        // The main external formatter is also disabled by default and keeps its own command
        // template.
        store.setDefault("format.external"                       , false);
        store.setDefault("format.external.command"               , "format_code %f");

        store.setDefault("format.preview.show_invisible_characters", false);
        // The preview pane has its own wrap threshold of 50, kept apart from the 80-column
        // format.line_wrap.threshold.
        store.setDefault("format.preview.line_wrap_threshold"      , 50);
        // Format-on-paste is stored as the string "Disabled", not a boolean, so readers must fetch
        // it with getString.
        store.setDefault("format.format_on_paste"                  , "Disabled");
    }
}
