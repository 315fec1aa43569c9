/*
 * Registers the SLN plugin's default preference values. initializeDefaultPreferences fills the
 * plugin's preference store group by group with highlight styles, outline switches, content
 * assist, typing, indent, editor and formatting options, language keyword lists and an
 * override-method option. Only defaults are set, so a value the user has stored still wins over
 * them. Two steps reach past the plugin store: the matching-bracket defaults go to the shared
 * editors preference store, and a task-tag dictionary is registered with the spell-check engine.
 */
package ro.evvono.slndt.ui.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.ui.editors.text.EditorsUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.spelling.SpellCheckEngine;
import ro.evvono.dvt.ui.editor.spelling.TaskTagDictionary;
import ro.evvono.dvt.ui.guifilters.DVTPredefinedGUIFilters;
import ro.evvono.edt.base.ui.preferences.PrefConst;
import ro.evvono.slndt.core.SLNDTPlugin;

public class PreferenceInitializer extends AbstractPreferenceInitializer
{
    @Override
    public void initializeDefaultPreferences()
    {
        // Every group below writes its defaults here, apart from the matching-bracket settings in
        // initializeEditorPreferences, which go to the EditorsUI store.
        IPreferenceStore store = SLNDTPlugin.getInstance().getPreferenceStore();
        initializeLimitTextLength(store);
        initializeSyntaxPreferences(store);
        initializeOutlinePreferences(store);
        initializeContentAssistPreferences(store);
        initializeTypingPreferences(store);
        initializeAutoindentPreferences(store);
        initializeEditorPreferences(store);
        // Takes no store argument; it fetches the plugin store again through the same SLNDTPlugin
        // call.
        initializeLanguageElements();
        initializeOverrideMethodsPreferences(store);
    }

    /**
     * Holds a single outline default, kept apart from the other outline keys set in
     * initializeOutlinePreferences.
     */
    private void initializeLimitTextLength(IPreferenceStore store)
    {
        // Defaults to true.
        store.setDefault("outline.short_text", true);
    }

    /**
     * Sets the highlight styles. Each category uses the keys highlight.<name>.color, .bold and
     * .italic; the color goes through PreferenceConverter, while bold and italic are plain
     * booleans.
     */
    void initializeSyntaxPreferences(IPreferenceStore store)
    {
        // Three on/off switches that sit beside the per-category styles; only the x_template_id
        // switch defaults to off.
        store.setDefault("highlight.semantic.value", true);
        store.setDefault("highlight.template_id.value", true);
        store.setDefault("highlight.x_template_id.value", false);

        // PrefConst.DEFAULT
        PreferenceConverter.setDefault(store, "highlight.default.color", PrefConst.blackTextColor);
        // Plain text starts neither bold nor italic.
        store.setDefault("highlight.default.bold", false);
        store.setDefault("highlight.default.italic", false);

        // Open/close tokens reuse PrefConst.lineCommentColor rather than a color of their own, and
        // default to bold.
        PreferenceConverter.setDefault(store, "highlight.openclose.color", PrefConst.lineCommentColor);
        store.setDefault("highlight.openclose.bold", true);
        store.setDefault("highlight.openclose.italic", false);

        // PrefConst.COMMENT
        PreferenceConverter.setDefault(store, "highlight.comment.color", PrefConst.grayColor);
        // Comments default to italic; only four categories do: comment, port, template_id and
        // comment_hyperlink.
        store.setDefault("highlight.comment.bold", false);
        store.setDefault("highlight.comment.italic", true);

        // PrefConst.COMMENT TASK
        PreferenceConverter.setDefault(store, "highlight.comment_task.color", PrefConst.purpleColor);
        store.setDefault("highlight.comment_task.bold", true);
        store.setDefault("highlight.comment_task.italic", false);

        // PrefConst.COMMENT PRAGMA
        PreferenceConverter.setDefault(store, "highlight.comment_pragma.color", PrefConst.secondPurpleColor);
        store.setDefault("highlight.comment_pragma.bold", true);
        store.setDefault("highlight.comment_pragma.italic", false);

        // PrefConst.JAVADOCS TAGS
        PreferenceConverter.setDefault(store, "highlight.javadoc_tags.color", PrefConst.thirdPurpleColor);
        store.setDefault("highlight.javadoc_tags.bold", true);
        store.setDefault("highlight.javadoc_tags.italic", false);

        // PrefConst.KEYWORD
        PreferenceConverter.setDefault(store, "highlight.keyword.color", PrefConst.darkRedColor);
        // Keywords and keyphrases are both bold and use two separate dark red constants.
        store.setDefault("highlight.keyword.bold", true);
        store.setDefault("highlight.keyword.italic", false);

        // PrefConst.KEYPHRASE
        PreferenceConverter.setDefault(store, "highlight.keyphrase.color", PrefConst.secondDarkRedColor);
        store.setDefault("highlight.keyphrase.bold", true);
        store.setDefault("highlight.keyphrase.italic", false);

        // PrefConst.PREPROC
        PreferenceConverter.setDefault(store, "highlight.preproc.color", PrefConst.blackColor);
        // Preprocessor directives are bold in PrefConst.blackColor, a different constant from the
        // blackTextColor used for default text.
        store.setDefault("highlight.preproc.bold", true);
        store.setDefault("highlight.preproc.italic", false);

        // PrefConst.GROUP
        PreferenceConverter.setDefault(store, "highlight.group.color", PrefConst.brownColor);
        store.setDefault("highlight.group.bold", true);
        store.setDefault("highlight.group.italic", false);

        // PrefConst.CONSTANT
        PreferenceConverter.setDefault(store, "highlight.semantic_constant.color", PrefConst.secondBlackColor);
        // The CONSTANT category is stored under the semantic_constant key, in a second black
        // constant and bold.
        store.setDefault("highlight.semantic_constant.bold", true);
        store.setDefault("highlight.semantic_constant.italic", false);

        // PrefConst.UNIT
        PreferenceConverter.setDefault(store, "highlight.unit.color", PrefConst.lightBlueColor);
        store.setDefault("highlight.unit.bold", true);
        store.setDefault("highlight.unit.italic", false);

        // PrefConst.NUMBER
        PreferenceConverter.setDefault(store, "highlight.number.color", PrefConst.pureBlueColor);
        // Numbers and strings below are plain weight and differ from each other by color only.
        store.setDefault("highlight.number.bold", false);
        store.setDefault("highlight.number.italic", false);

        // PrefConst.STRING
        PreferenceConverter.setDefault(store, "highlight.string.color", PrefConst.magentaColor);
        store.setDefault("highlight.string.bold", false);
        store.setDefault("highlight.string.italic", false);

        // PrefConst.HDL_PATH
        PreferenceConverter.setDefault(store, "highlight.hdl_path.color", PrefConst.greenColor);
        store.setDefault("highlight.hdl_path.bold", false);
        store.setDefault("highlight.hdl_path.italic", false);

        // PrefConst.METHOD
        PreferenceConverter.setDefault(store, "highlight.method.color", PrefConst.orangeColor);
        store.setDefault("highlight.method.bold", false);
        store.setDefault("highlight.method.italic", false);

        // PrefConst.PORT
        PreferenceConverter.setDefault(store, "highlight.port.color", PrefConst.oliveColor);
        // Ports are italic olive; the out-port style further down uses secondOliveColor with no
        // italics.
        store.setDefault("highlight.port.bold", false);
        store.setDefault("highlight.port.italic", true);

        // PrefConst.EVENT
        PreferenceConverter.setDefault(store, "highlight.event.color", PrefConst.tealColor);
        store.setDefault("highlight.event.bold", false);
        store.setDefault("highlight.event.italic", false);

        // PrefConst.REPLACE
        PreferenceConverter.setDefault(store, "highlight.replace.color", PrefConst.redColor);
        store.setDefault("highlight.replace.bold", false);
        store.setDefault("highlight.replace.italic", false);

        // PrefConst.EXP_LITERAL
        PreferenceConverter.setDefault(store, "highlight.exp_literal.color", PrefConst.secondMagentaColor);
        // exp_literal and exp_replace pair a magenta and a plum color; only exp_replace is bold.
        store.setDefault("highlight.exp_literal.bold", false);
        store.setDefault("highlight.exp_literal.italic", false);

        // PrefConst.EXP_REPLACE
        PreferenceConverter.setDefault(store, "highlight.exp_replace.color", PrefConst.plumColor);
        store.setDefault("highlight.exp_replace.bold", true);
        store.setDefault("highlight.exp_replace.italic", false);

        // PrefConst.PREFIX
        PreferenceConverter.setDefault(store, "highlight.template_id.color", PrefConst.pureRedColor);
        // The PREFIX category is stored under template_id keys, the same name as the
        // highlight.template_id.value switch set at the top of this method.
        store.setDefault("highlight.template_id.bold", false);
        store.setDefault("highlight.template_id.italic", true);

        // PrefConst.COMMENT_HYPERLINK
        PreferenceConverter.setDefault(store, "highlight.comment_hyperlink.color",
                PrefConst.slateBlueColor);
        // Comment hyperlinks are slate blue and italic, not bold.
        store.setDefault("highlight.comment_hyperlink.bold", false);
        store.setDefault("highlight.comment_hyperlink.italic", true);

        // PrefConst.SEMANTIC_ARGUMENT
        PreferenceConverter.setDefault(store, "highlight.semantic_argument.color",
                PrefConst.darkBrownColor);
        store.setDefault("highlight.semantic_argument.bold", false);
        store.setDefault("highlight.semantic_argument.italic", false);

        // PrefConst.SEMANTIC_FIELD
        PreferenceConverter.setDefault(store, "highlight.semantic_field.color", PrefConst.thirdBlackColor);
        store.setDefault("highlight.semantic_field.bold", false);
        store.setDefault("highlight.semantic_field.italic", false);

        // PrefConst.SEMANTIC_TYPE
        PreferenceConverter.setDefault(store, "highlight.semantic_types.color", PrefConst.steelBlueColor);
        // The SEMANTIC_TYPE style uses the plural key highlight.semantic_types; readers have to
        // use that exact spelling.
        store.setDefault("highlight.semantic_types.bold", true);
        store.setDefault("highlight.semantic_types.italic", false);

        // PrefConst.SEMANTIC_VARIABLE
        PreferenceConverter
                .setDefault(store, "highlight.semantic_variable.color", PrefConst.mauveColor);
        store.setDefault("highlight.semantic_variable.bold", false);
        store.setDefault("highlight.semantic_variable.italic", false);

        // PrefConst.SEMANTIC_OUT_PORT_TYPE
        PreferenceConverter.setDefault(store, "highlight.semantic_out_port.color",
                PrefConst.secondOliveColor);
        // SEMANTIC_OUT_PORT_TYPE is stored under highlight.semantic_out_port.
        store.setDefault("highlight.semantic_out_port.bold", false);
        store.setDefault("highlight.semantic_out_port.italic", false);

        // PrefConst.LABEL TYPE
        PreferenceConverter.setDefault(store, "highlight.label.color", PrefConst.darkGrayColor);
        // Labels are the last bold style set in this method.
        store.setDefault("highlight.label.bold", true);
        store.setDefault("highlight.label.italic", false);

    }

    /**
     * Sets the language element lists. Each one is a single string of entries separated by
     * semicolons.
     */
    void initializeLanguageElements()
    {
        IPreferenceStore store = SLNDTPlugin.getInstance().getPreferenceStore();
        // Keyword lists hold single words, grouped by where they appear: actions, struct members,
        // statements, expressions, temporal expressions, access modifiers, types and simulator
        // members.
        store
                .setDefault(
                        "e.language.keywords.actions",
                        "table;external;empty;undefined;statements;try_ie;first;report;compute;return;var;try;gen;keeping;print;check;that;assert;exclusive_start;start;stop;abort;if;then;else;case;default;while;repeat;until;for;from;to;step;do;do_and_grab;in;in_set;matching;break;continue;force;release;emit;wait;sync;sln_emit;sln;code;");
        // A word may sit in several lists: table is in actions, struct_member and statements, and
        // action appears in both struct_member and statements.
        store
                .setDefault(
                        "e.language.keywords.struct_member",
                        "table;statements;soft_const;when;is;keep;prev;soft;select;before;cover;using;item;transition;cross;ranges;range;attribute;event;on;expect;assume;compound;exec;bind;method;conditional;constraint;child;disable;initial;write_once;action;");
        store
                .setDefault(
                        "e.language.keywords.statements",
                        "annotation;table;uvm_ml_type_match;template;package;import;method_type;define;as;type;struct;unit;interface;like;extend;implementing;routine;sequence;repeatable;export;conditions;token;component;action;function;");
        store.setDefault("e.language.keywords.expressions", "in_table;new;with;now;not;or;and;others;pass;edges;;");
        store.setDefault("e.language.keywords.temporal_expressions",
                "cycle;consume;exec;eventually;detach;delay;fail;change;rise;fall;true;;");
        store
                .setDefault("e.language.keywords.access_modifiers",
                        "private;protected;final;static;const;input;output;inout;lock;share;resource;");
        // The types and simulator_members keyword lists hold no words; their entries are only in
        // the keyphrase lists further down.
        store.setDefault("e.language.keywords.types", ";;");
        store.setDefault("e.language.keywords.simulator_members", ";;");
        // The one keyword list keyed under sln. rather than e.language.; like the units list, it
        // has no trailing semicolon.
        store.setDefault("sln.language.keywords.scenario_construction_directives", "before;same_time;in;constraint;table");
        // Keyphrases are multi-word entries with single spaces inside and semicolons between them;
        // the table count and table from variants recur across several keyphrase lists.
        store
                .setDefault(
                        "e.language.keyphrases.statements",
                        "table count;table from;table count from;vhdl object;as computed;verilog import;cvl method;cvl callback;cvl call;is C routine;C export;export C;is import C;is import foreign C;verilog time;vhdl time;add port attribute;abstract action;abstract component;macro action;non_macro action;");
        store
                .setDefault(
                        "e.language.keyphrases.struct_member",
                        "table count;table from;table count from;is empty;is undefined;is inline;is inline only;is also;is first;is only;using also;keep soft;keep gen;keep for each;is dynamic C routine;is foreign C routine;is foreign dynamic C routine;with any;is imported;starting from;constraint any;constraint soft;constraint default;token default value;abstract action;macro action;non_macro action;");
        store
                .setDefault("e.language.keyphrases.actions",
                        "table count;table from;table count from;check that;assert that;down to;for each;in reverse;using index;for each line;in file;for each file;all of;first of;state machine;;");
        store
                .setDefault("e.language.keyphrases.expressions",
                        "is a;is not a;is an;is not an;is not empty;not in;;");
        // The temporal_expressions and access_modifiers keyphrase lists hold no entries.
        store.setDefault("e.language.keyphrases.temporal_expressions", ";;");
        store.setDefault("e.language.keyphrases.access_modifiers", ";;");
        store
                .setDefault(
                        "e.language.keyphrases.types",
                        "is instance;list of;in interface_port of;out interface_port of;export interface_port of;interface_port of;interface_imp of;interface_export of;simple_port of;in simple_port of;out simple_port of;inout simple_port of;event_port;in event_port;out event_port;inout event_port;in method_port of;out method_port of;in buffer_port of;out buffer_port of;;");
        store
                .setDefault(
                        "e.language.keyphrases.simulator_members",
                        "verilog simulator;verilog code;verilog function;verilog task;verilog variable;vhdl simulator;vhdl code;vhdl function;vhdl procedure;vhdl driver;;");
        // The SLN scenario construction keyphrases reuse entries also found in the e.language
        // keyphrase lists, such as constraint soft and table count.
        store.setDefault("sln.language.keyphrases.scenario_construction_directives", "constraint soft;table count;table from;table count from;");
        store.setDefault("e.language.scalar_types", "bool;bit;byte;nibble;int;uint;time;string;file;mvl;real;set;;");
        store
                .setDefault(
                        "e.language.constants",
                        "TRUE;FALSE;NULL;UNDEF;MAX_INT;MIN_INT;MAX_UINT;MIN_LONGINT;MAX_LONGINT;MAX_LONGUINT;Strength_NONE;Strength_HiZ;Strength_SmallCharge;Strength_MediumCharge;Strength_LargeCharge;Strength_WeakDrive;Strength_PullDrive;Strength_StrongDrive;Strength_SupplyDrive;");
        // Time units run from hr down to fs.
        store.setDefault("e.language.units", "hr;min;sec;ms;us;ns;ps;fs");
        // Preprocessor entries keep their leading # sign.
        store.setDefault("e.language.preproc", "#define;#ifdef;#ifndef;#undef;#else;;");

    }

    /**
     * Outline defaults: prefs_changed starts false, and every show_* switch defaults to true.
     */
    void initializeOutlinePreferences(IPreferenceStore store)
    {
        store.setDefault("outline.prefs_changed", false);
        store.setDefault("outline.show_methods", true);
        store.setDefault("outline.show_fields", true);
        store.setDefault("outline.show_events", true);
        store.setDefault("outline.show_onevent", true);
        store.setDefault("outline.show_macros", true);
        store.setDefault("outline.show_coverdefs", true);
        store.setDefault("outline.show_expects", true);
        store.setDefault("outline.show_types", true);
        store.setDefault("outline.show_structs", true);
        store.setDefault("outline.show_methodtypes", true);
        // SLN
        store.setDefault("outline.show_actions", true);
        // The components and tokens switches follow the same true default as actions.
        store.setDefault("outline.show_components", true);
        store.setDefault("outline.show_tokens", true);

        // Hands the store to the shared predefined GUI filters together with LanguageKind.SLN.
        DVTPredefinedGUIFilters.putOutlineFilter(LanguageKind.SLN, store);

    }

    /**
     * Content assist matching is case-insensitive, camel-case and prefix based by default.
     */
    void initializeContentAssistPreferences(IPreferenceStore store)
    {
        store.setDefault("ca.ignore_case", true);
        store.setDefault("ca.camel_case", true);
        store.setDefault("ca.prefix_match", true);
        // One comma-separated string of trigger sequences: '.', '@' and '%' are single characters,
        // while '= ', ': ', 'on ' and 'emit ' end with a space and 'when' has none.
        store.setDefault("ca.chars_trigger", ".,@,%,= ,: ,on ,emit ,keep ,cover ,extend ,like ,when, import ");
        store.setDefault("ca.insert_optional_arguments", true);
        // Automatic insertion of a lone proposal is the one content assist switch that defaults to
        // false.
        store.setDefault("ca.auto_insert_single", false);
    }

    void initializeTypingPreferences(IPreferenceStore store)
    {
        // Every typing switch in this group defaults to true; the enclose.* keys are separate from
        // the plain quote, paran, brack and curly keys above them.
        store.setDefault("typing.quote_case", true);
        store.setDefault("typing.paran_case", true);
        store.setDefault("typing.brack_case", true);
        store.setDefault("typing.curly_case", true);
        store.setDefault("typing.enclose.brack_case", true);
        store.setDefault("typing.enclose.curly_case", true);
        store.setDefault("typing.enclose.paran_case", true);
        store.setDefault("typing.enclose.quote_case", true);
        store.setDefault("typing.transform_semicolon_to_assign", true);
    }

    void initializeAutoindentPreferences(IPreferenceStore store)
    {

        // Auto-indent starts enabled, since the stored flag is a disable switch set to false.
        store.setDefault("autoindent.disabled", false);

    }

    /**
     * Sets editor and formatter defaults; only this group also writes to the EditorsUI store and
     * registers a spell-check dictionary.
     */
    void initializeEditorPreferences(IPreferenceStore store)
    {
        store.setDefault("editor.jump_to_defined_method_layer", true);
        // Stored as the integer 100000 rather than as a boolean.
        store.setDefault("disable.compareviewer", 100000);
        store.setDefault("editor.disable_tool_tips", false);
        // Set the default color for disabled code (inactive code)
        PreferenceConverter.setDefault(store, "inactiveCodeHighlightColor",
                PrefConst.lightGrayColor);
        // Inactive-code highlighting starts enabled, using the light gray color set just above.
        store.setDefault("inactiveCodeHighlightEnable", true);
        // Set the default parameters for matching brackets
        PreferenceConverter.setDefault(EditorsUI.getPreferenceStore(), "matchingBracketsEColor",
                PrefConst.lightGrayColorAlt);
        // The matching-bracket color and switch live in the shared EditorsUI store, not in the
        // plugin store.
        EditorsUI.getPreferenceStore().setDefault("matchingBracketsEEnable", true);
        // Register custom dictionary for spell checker engine
        SpellCheckEngine.getInstance().registerDictionary(new TaskTagDictionary(store));
        // Set preference for code folding
        store.setDefault("editor.codeFolding", true);
        // The spell-check registration just above does more than set a default: each run of this
        // method registers a new TaskTagDictionary built on the plugin store.
        store.setDefault("editor.numberOfLines", 10000);
        store.setDefault("editor.manualCodeFolding", true);
        // Set capitalization and whitespace
        store.setDefault("format.capitalization.keywords", 1);
        // The three capitalization defaults are the integer 1, not booleans.
        store.setDefault("format.capitalization.data_types", 1);
        store.setDefault("format.capitalization.attributes", 1);

        // Trailing whitespace trimming is on by default, while both compaction switches default to
        // false.
        store.setDefault("format.whitespace.trim_end_of_line", true);
        store.setDefault("format.whitespace.trim_whitespace_line", true);
        store.setDefault("format.whitespace.compact", false);
        store.setDefault("format.whitespace.compact_consecutive_empty_lines", false);
        // The integer limit on consecutive empty lines defaults to 1.
        store.setDefault("format.whitespace.maximum_nof_consecutive_empty_lines", 1);

        store.setDefault("format.whitespace.add_after", "");
        store.setDefault("format.whitespace.add_before", "");

        // Set Indent
        store.setDefault("format.indent.begin", 1);
        // The indent options are integers set to 1, next to two boolean comment options.
        store.setDefault("format.indent.else", 1);
        store.setDefault("format.indent.params", 1);
        store.setDefault("format.indent.preproc", 1);
        store.setDefault("format.indent.preserve_sl_comment_column_zero", true);
        store.setDefault("format.indent.multiline_comments", true);

        store.setDefault("format.indent.no_indent_keywords", "");
        store.setDefault("format.indent.ignore_lines", "");

        // Set linewrap
        store.setDefault("format.line_wrap", false);
        // The 80-column threshold is stored even though format.line_wrap defaults to false.
        store.setDefault("format.line_wrap.threshold", 80);
        store.setDefault("format.line_wrap.sl_comments", false);
        store.setDefault("format.line_wrap.ml_comments", false);

        // Set vertical align
        store.setDefault("format.vertical_align", false);
        // The alignment tokens form a comma-separated list: '=' and '=='.
        store.setDefault("format.vertical_align.tokens", "=,==");
        store.setDefault("format.vertical_align.sl_comments", false);
        store.setDefault("format.vertical_align.paren", false);
        store.setDefault("format.vertical_align.curly", false);
        store.setDefault("format.vertical_align.vregex", "");

        // Set external format hooks
        store.setDefault("format.pre_external", false);
        // Each of the three external hooks pairs a boolean, false by default, with a command
        // string containing %f.
        store.setDefault("format.pre_external.command", "pre_format_code %f");
        store.setDefault("format.post_external", false);
        store.setDefault("format.post_external.command", "post_format_code %f");
        store.setDefault("format.external", false);
        store.setDefault("format.external.command", "format_code %f");

        // Set Preview
        store.setDefault("format.preview.show_invisible_characters", false);
        // The preview wraps at 50, narrower than the 80 stored for format.line_wrap.threshold.
        store.setDefault("format.preview.line_wrap_threshold", 50);

        // Set format on paste
        store.setDefault("format.format_on_paste", "Disabled");
    }

    void initializeOverrideMethodsPreferences(IPreferenceStore store)
    {
        // Defaults to false.
        store.setDefault("override.methods.onlyEmptyOrUndefined", false);
    }
}
