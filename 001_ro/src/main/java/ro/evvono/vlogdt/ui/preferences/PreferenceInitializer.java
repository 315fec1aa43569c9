/*
 * Seeds the Eclipse default layer of the Verilog plugin's preference store with the values the
 * editor, outline, content assist, formatter, refactoring and related views use when the user has
 * set nothing. The platform calls initializeDefaultPreferences, which gets the store from the
 * VlogPlugin singleton and passes it to a series of helpers, each owning one group of keys. Only
 * initializeLanguageElements fetches the store itself. Because setDefault only writes the default
 * layer, running these helpers again does not overwrite values the user has chosen. The editor
 * group also writes to the shared EditorsUI store and registers a spell-check dictionary.
 */
package ro.evvono.vlogdt.ui.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.ui.editors.text.EditorsUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.spelling.SpellCheckEngine;
import ro.evvono.dvt.ui.editor.spelling.TaskTagDictionary;
import ro.evvono.dvt.ui.guifilters.DVTPredefinedGUIFilters;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.core.VlogPlugin;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

    /**
     * Entry point the Eclipse preference runtime calls through AbstractPreferenceInitializer when
     * defaults are first needed. Each helper writes a disjoint set of keys, so their relative
     * order changes no stored default. The editor helper is the exception to pure key writing: it
     * also registers a spell-check dictionary, so every call adds another registration.
     */
    @Override
    public void initializeDefaultPreferences() {
        // One store reference is fetched here and shared by every helper that takes a parameter,
        // so all keys below land in the plugin's own store unless a helper says otherwise.
        IPreferenceStore pstore = VlogPlugin.getInstance().getPreferenceStore();
        initializeLimitTextLength(pstore);
        initializeSyntaxPreferences(pstore);
        initializeOutlinePreferences(pstore);
        initializeContentAssistPreferences(pstore);
        initializeTypingPreferences(pstore);
        initializeAutoindentPreferences(pstore);
        // Takes no argument and asks VlogPlugin for the store again, so it also works when called
        // on its own from this package.
        initializeLanguageElements();
        // Mostly defaults, but it also writes two matching-bracket keys into the EditorsUI store
        // and registers a TaskTagDictionary bound to this store.
        initializeEditorPreferences(pstore);
        initializeReflectionPreferences(pstore);
        initializeVerissimoPreferences(pstore);
        initializeOverrideMethodsPreferences(pstore);
        initializeOverrideConstraintsPreferences(pstore);
        initializeXVMFieldPreferences(pstore);
        initializeScopeBCShowUnnamedActionBlocks(pstore);
        initializeRefactoringPreferences(pstore);
    }

    /**
     * Defaults for refactoring operations, including how far macro expansion goes and where the
     * expanded text is placed.
     */
    private void initializeRefactoringPreferences(IPreferenceStore store) {
        store.setDefault("refactor.ignore_javadoc_comments", true);
        store.setDefault("refactor.macro_expand_all_levels", true);
        // Of the two expansion-depth flags, only macro_expand_all_levels defaults to true, so a
        // fresh workspace expands every level rather than one.
        store.setDefault("refactor.macro_expand_one_level", false);
        store.setDefault("refactor.macro_expand_inline", true);
        store.setDefault("refactor.macro_expand_in_other_file", false);
        store.setDefault("refactor.enforce_condition_data_type_to_bit", false);
    }

    /**
     * Type-view defaults for the reflection view: grouping by type and showing all layers are on,
     * while the plain sort and the two narrower layer filters are off.
     */
    private void initializeReflectionPreferences(IPreferenceStore store) {
        store.setDefault("reflection.typeview.sortbytype", true);
        store.setDefault("reflection.typeview.sort", false);
        store.setDefault("reflection.typeview.showalllayers", true);
        store.setDefault("reflection.typeview.showsubtypelayers", false);
        store.setDefault("reflection.typeview.showtypelayers", false);
    }

    /**
     * Kept as its own helper even though it writes a single outline key, so it runs first and
     * apart from the other outline defaults.
     */
    private void initializeLimitTextLength(IPreferenceStore pstore) {
        // limit text length in Outline view
        pstore.setDefault("outline.short_text", true);
    }

    /**
     * Each highlight category uses three keys built as "highlight.<category>.color", ".bold" and
     * ".italic". Colours come from PrefConst and are stored through PreferenceConverter, which
     * turns an RGB into the string form IPreferenceStore holds. A new category needs all three
     * keys here, or readers of the missing key get the store's built-in fallback instead of a
     * chosen value.
     */
    void initializeSyntaxPreferences(IPreferenceStore pstore) {
        // identifiers highlight using semantic information
        pstore.setDefault("highlight.semantic.value", true);
        // modules' prefixes
        pstore.setDefault("highlight.template_id.value", true);
        // The ".value" keys are boolean switches and are separate from the ".color/.bold/.italic"
        // style keys of the same category. For example, template_id has both a ".value" switch and
        // a full style triple further down.
        pstore.setDefault("highlight.x_template_id.value", false);

        // The "default" category sets the base style of text that matches no more specific
        // category.
        PreferenceConverter.setDefault(pstore, "highlight.default.color", PrefConst.highlightDefaultColor);
        pstore.setDefault("highlight.default.bold", false);
        pstore.setDefault("highlight.default.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.comment.color", PrefConst.highlightCommentColor);
        pstore.setDefault("highlight.comment.bold", false);
        pstore.setDefault("highlight.comment.italic", true);

        PreferenceConverter.setDefault(pstore, "highlight.comment_task.color", PrefConst.highlightCommentTaskColor);
        pstore.setDefault("highlight.comment_task.bold", true);
        pstore.setDefault("highlight.comment_task.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.comment_pragma.color",
                PrefConst.highlightCommentPragmaColor);
        pstore.setDefault("highlight.comment_pragma.bold", true);
        pstore.setDefault("highlight.comment_pragma.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.javadoc_tags.color", PrefConst.highlightJavadocTagsColor);
        pstore.setDefault("highlight.javadoc_tags.bold", true);
        pstore.setDefault("highlight.javadoc_tags.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.system_task.color", PrefConst.highlightSystemTaskColor);
        pstore.setDefault("highlight.system_task.bold", true);
        pstore.setDefault("highlight.system_task.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.escaped_id.color", PrefConst.highlightEscapedIdColor);
        pstore.setDefault("highlight.escaped_id.bold", false);
        pstore.setDefault("highlight.escaped_id.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.keyword.color", PrefConst.highlightKeywordColor);
        pstore.setDefault("highlight.keyword.bold", true);
        pstore.setDefault("highlight.keyword.italic", false);

        // Verilog specific preference store options
        PreferenceConverter.setDefault(pstore, "highlight.template_id.color", PrefConst.highlightTemplateIdLegacyColor);
        // The template_id style triple belongs to the Verilog-specific block. Its colour constant
        // carries a Legacy suffix, while its bold and italic flags follow the same pattern as
        // every other category.
        pstore.setDefault("highlight.template_id.bold", false);
        pstore.setDefault("highlight.template_id.italic", true);

        PreferenceConverter.setDefault(pstore, "highlight.preproc.color", PrefConst.highlightPreprocColor);
        pstore.setDefault("highlight.preproc.bold", true);
        pstore.setDefault("highlight.preproc.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.ovm_macro.color", PrefConst.highlightOvmMacroColor);
        pstore.setDefault("highlight.ovm_macro.bold", true);
        pstore.setDefault("highlight.ovm_macro.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.macro.color", PrefConst.highlightMacroColor);
        pstore.setDefault("highlight.macro.bold", true);
        pstore.setDefault("highlight.macro.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.number.color", PrefConst.highlightNumberColor);
        pstore.setDefault("highlight.number.bold", false);
        pstore.setDefault("highlight.number.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.string.color", PrefConst.highlightStringColor);
        pstore.setDefault("highlight.string.bold", false);
        pstore.setDefault("highlight.string.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.method.color", PrefConst.highlightMethodColor);
        pstore.setDefault("highlight.method.bold", false);
        pstore.setDefault("highlight.method.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.parameterized_elem.color",
                PrefConst.highlightParameterizedElemColor);
        pstore.setDefault("highlight.parameterized_elem.bold", true);
        pstore.setDefault("highlight.parameterized_elem.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.comment_hyperlink.color",
                PrefConst.highlightCommentHyperlinkColor);
        pstore.setDefault("highlight.comment_hyperlink.bold", false);
        pstore.setDefault("highlight.comment_hyperlink.italic", true);

        // labels
        PreferenceConverter.setDefault(pstore, "highlight.label.color", PrefConst.highlightLabelColor);
        // Labels and end labels use opposite styles: start labels are bold and upright, end labels
        // are plain and italic.
        pstore.setDefault("highlight.label.bold", true);
        pstore.setDefault("highlight.label.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.end_label.color", PrefConst.highlightEndLabelColor);
        pstore.setDefault("highlight.end_label.bold", false);
        pstore.setDefault("highlight.end_label.italic", true);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_port.color",
                PrefConst.highlightSemanticPortColor);
        pstore.setDefault("highlight.semantic_port.bold", false);
        pstore.setDefault("highlight.semantic_port.italic", true);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_out_port.color",
                PrefConst.highlightSemanticOutPortColor);
        pstore.setDefault("highlight.semantic_out_port.bold", false);
        pstore.setDefault("highlight.semantic_out_port.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_constant.color",
                PrefConst.highlightSemanticConstantColor);
        pstore.setDefault("highlight.semantic_constant.bold", true);
        pstore.setDefault("highlight.semantic_constant.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_types.color",
                PrefConst.highlightSemanticTypesColor);
        pstore.setDefault("highlight.semantic_types.bold", true);
        pstore.setDefault("highlight.semantic_types.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_static_member.color",
                PrefConst.highlightSemanticStaticMemberColor);
        pstore.setDefault("highlight.semantic_static_member.bold", false);
        pstore.setDefault("highlight.semantic_static_member.italic", true);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_static_method.color",
                PrefConst.highlightSemanticStaticMethodColor);
        pstore.setDefault("highlight.semantic_static_method.bold", false);
        pstore.setDefault("highlight.semantic_static_method.italic", true);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_field.color",
                PrefConst.highlightSemanticFieldColor);
        pstore.setDefault("highlight.semantic_field.bold", false);
        pstore.setDefault("highlight.semantic_field.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_argument.color",
                PrefConst.highlightSemanticArgumentColor);
        pstore.setDefault("highlight.semantic_argument.bold", false);
        pstore.setDefault("highlight.semantic_argument.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_variable.color",
                PrefConst.highlightSemanticVariableColor);
        pstore.setDefault("highlight.semantic_variable.bold", false);
        pstore.setDefault("highlight.semantic_variable.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_event.color",
                PrefConst.highlightSemanticEventColor);
        pstore.setDefault("highlight.semantic_event.bold", false);
        pstore.setDefault("highlight.semantic_event.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_constraint.color",
                PrefConst.highlightSemanticConstraintColor);
        pstore.setDefault("highlight.semantic_constraint.bold", false);
        pstore.setDefault("highlight.semantic_constraint.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_object_field.color",
                PrefConst.highlightSemanticObjectFieldColor);
        pstore.setDefault("highlight.semantic_object_field.bold", false);
        pstore.setDefault("highlight.semantic_object_field.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_uvm_object_field.color",
                PrefConst.highlightSemanticUvmObjectFieldColor);
        pstore.setDefault("highlight.semantic_uvm_object_field.bold", false);
        pstore.setDefault("highlight.semantic_uvm_object_field.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_object_variable.color",
                PrefConst.highlightSemanticObjectVariableColor);
        pstore.setDefault("highlight.semantic_object_variable.bold", false);
        pstore.setDefault("highlight.semantic_object_variable.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_uvm_object_variable.color",
                PrefConst.highlightSemanticUvmObjectVariableColor);
        pstore.setDefault("highlight.semantic_uvm_object_variable.bold", false);
        pstore.setDefault("highlight.semantic_uvm_object_variable.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_object_argument.color",
                PrefConst.highlightSemanticObjectArgumentColor);
        pstore.setDefault("highlight.semantic_object_argument.bold", false);
        pstore.setDefault("highlight.semantic_object_argument.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_uvm_object_argument.color",
                PrefConst.highlightSemanticUvmObjectArgumentColor);
        pstore.setDefault("highlight.semantic_uvm_object_argument.bold", false);
        pstore.setDefault("highlight.semantic_uvm_object_argument.italic", false);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_static_object_member.color",
                PrefConst.highlightSemanticStaticObjectMemberColor);
        pstore.setDefault("highlight.semantic_static_object_member.bold", false);
        pstore.setDefault("highlight.semantic_static_object_member.italic", true);

        PreferenceConverter.setDefault(pstore, "highlight.semantic_uvm_static_object_member.color",
                PrefConst.highlightSemanticUvmStaticObjectMemberColor);
        pstore.setDefault("highlight.semantic_uvm_static_object_member.bold", false);
        pstore.setDefault("highlight.semantic_uvm_static_object_member.italic", true);
    }

    /**
     * Stores the language's reserved words and preprocessor directive names as single
     * semicolon-separated strings, so each list fits in one string-valued preference.
     */
    void initializeLanguageElements() {
        IPreferenceStore pstore = VlogPlugin.getInstance().getPreferenceStore();

        // The list spans several standard generations of the language in one string. Every entry
        // ends with ';', including the last one. For example, "a;b;" split with Java's
        // String.split(";") yields ["a","b"], because split drops trailing empty tokens. "integer"
        // appears twice, so readers that build a set collapse it while readers that count entries
        // do not.
        String vlogKeywordsString = "nettype;interconnect;implements;soft;checker;endchecker;let;untyped;weak;strong;sync_reject_on;"
                + "sync_accept_on;reject_on;accept_on;implies;s_until_with;until_with;s_until;"
                + "until;eventually;s_eventually;s_always;s_nexttime;nexttime;alias;always_comb;"
                + "always_ff;always_latch;assert;assume;before;bind;bins;binsof;bit;break;byte;"
                + "chandle;class;clocking;const;constraint;context;continue;cover;covergroup;"

                + "coverpoint;cross;dist;do;endclass;endclocking;endgroup;endinterface;endpackage;"

                + "endprogram;endproperty;endsequence;enum;expect;export;extends;extern;final;"
                + "first_match;foreach;forkjoin;iff;ignore_bins;illegal_bins;import;inside;int;"
                + "interface;intersect;join_any;join_none;local;logic;longint;matches;modport;new;"
                + "null;package;packed;priority;program;property;protected;pure;rand;randc;randcase;"

                + "randsequence;ref;restrict;return;sequence;shortint;shortreal;solve;static;string;"
                + "struct;super;tagged;this;throughout;timeprecision;timeunit;type;typedef;union;"
                + "unique;unique0;var;virtual;void;wait_order;wildcard;with;within;always;and;assign;"

                + "automatic;begin;buf;bufif0;bufif1;case;casex;casez;cell;cmos;config;deassign;"
                + "default;defparam;design;disable;edge;else;end;endcase;endconfig;endfunction;"

                + "endgenerate;endmodule;endprimitive;endspecify;endtable;endtask;event;for;force;"
                + "forever;fork;function;generate;genvar;global;highz0;highz1;if;ifnone;incdir;include;"
                + "initial;inout;input;instance;integer;integer;join;large;liblist;library;localparam;"

                + "macromodule;mailbox;medium;module;nand;negedge;nmos;nor;noshowcancelled;not;"
                + "notif0;notif1;or;output;parameter;pmos;posedge;primitive;process;pull0;pull1;"
                + "pulldown;pullup;pulsestyle_onevent;pulsestyle_ondetect;rcmos;real;realtime;reg;"
                + "release;repeat;rnmos;rpmos;rtran;rtranif0;rtranif1;scalared;semaphore;showcancelled;"
                + "signed;small;specify;specparam;strong0;strong1;supply0;supply1;table;task;time;"
                + "tran;tranif0;tranif1;tri;tri0;tri1;triand;trior;trireg;unsigned;use;uwire;vectored;"
                + "wait;wand;weak0;weak1;while;wire;wor;xnor;xor;" + "vunit;vprop;vmode;vpkg;";
        // The key prefix differs from the preprocessor key below, so code looking up one list
        // cannot derive the other key by swapping a suffix.
        pstore.setDefault("verilog_system_31.language.keywords", vlogKeywordsString);

        // Built from the PreprocDirective names in PrefConst rather than typed in, so adding a
        // directive there changes this default with no edit here.
        String preproc = DVTStringUtil.join(PrefConst.PreprocDirective.names(), ";");
        pstore.setDefault("verilog.language.preproc", preproc);
    }

    /**
     * Each show_* flag decides whether one kind of declaration appears in the Outline view, and
     * all of them default to true.
     */
    void initializeOutlinePreferences(IPreferenceStore ps) {
        // dirty flag
        ps.setDefault("outline.prefs_changed", false);
        // default for all keys is True
        ps.setDefault("outline.show_asserts", true);
        ps.setDefault("outline.show_expects", true);
        ps.setDefault("outline.show_covergroups", true);
        ps.setDefault("outline.show_events", true);
        ps.setDefault("outline.show_fields", true);
        ps.setDefault("outline.show_functions", true);
        ps.setDefault("outline.show_tasks", true);
        ps.setDefault("outline.show_interfaces", true);
        ps.setDefault("outline.show_interface_instantiations", true);
        ps.setDefault("outline.show_programs", true);
        ps.setDefault("outline.show_program_instantiations", true);
        ps.setDefault("outline.show_clocking_blocks", true);
        ps.setDefault("outline.show_blocks", true);
        ps.setDefault("outline.show_checkers", true);
        ps.setDefault("outline.show_checker_instantiations", true);
        ps.setDefault("outline.show_classes", true);
        ps.setDefault("outline.show_constraints", true);
        ps.setDefault("outline.show_generate_blocks", true);
        ps.setDefault("outline.show_modports", true);
        ps.setDefault("outline.show_modules", true);
        ps.setDefault("outline.show_module_instantiations", true);
        ps.setDefault("outline.show_packages", true);
        ps.setDefault("outline.show_parameters", true);
        ps.setDefault("outline.show_ports", true);
        ps.setDefault("outline.show_primitives", true);
        ps.setDefault("outline.show_sequences", true);
        ps.setDefault("outline.show_types", true);
        // Runs after the show_* defaults and gets the same store together with the VLOG language
        // kind, so the predefined outline filters for this language sit next to the flags above.
        DVTPredefinedGUIFilters.putOutlineFilter(LanguageKind.VLOG, ps);
    }

    /**
     * Defaults for code completion: matching rules, trigger characters, argument insertion,
     * proposal caching, and the options used when a module instance is generated automatically.
     */
    void initializeContentAssistPreferences(IPreferenceStore store) {
        /*
         * General
         */
        store.setDefault("ca.ignore_case", true);
        store.setDefault("ca.camel_case", true);
        store.setDefault("ca.prefix_match", true);
        // Comma-separated list of nine triggers: ".", "@", "%", "`", "$", "= ", "::", "->" and
        // "`include". The "= " entry keeps its trailing space, so trimming the entries would turn
        // it into a bare "=".
        store.setDefault("ca.chars_trigger", ".,@,%,`,$,= ,::,->,`include");
        store.setDefault("ca.type_compatible_argument", true);
        store.setDefault("ca.insert_optional_arguments", true);
        store.setDefault("ca.multi_line_named_arguments", true);
        store.setDefault("ca.multi_line_assignment_pattern", true);
        store.setDefault("ca.multi_line_ordered_arguments", false);
        store.setDefault("ca.use_proposal_caching", true);
        // The cache size is only meaningful while use_proposal_caching above is true. The limit of
        // 15 is stored even when caching is off, so turning caching on picks it up.
        store.setDefault("ca.max_cached_proposals", 15);
        store.setDefault("ca.context_end_block", false);
        store.setDefault("ca.hide_predefined_functions", false);
        store.setDefault("ca.auto_insert_single", false);
        /*
         * Module Autoinstance
         */
        store.setDefault("contentAssist.autoRange", false);
        store.setDefault("contentAssist.useLogic", false);
        store.setDefault("contentAssist.groupPortsByDirection", false);
        store.setDefault("contentAssist.sortPortsAlphabetically", true);
        store.setDefault("contentAssist.preserveComments", true);
        store.setDefault("contentAssist.generateWires", true);
        store.setDefault("contentAssist.declareParameters", true);
        store.setDefault("contentAssist.insertParameterAssignments", true);
        // The instance-name prefix is a plain string default and is stored as written, including
        // the underscore.
        store.setDefault("contentAssist.module_autoinstance_prefix", "u_");
        store.setDefault("contentAssist.expandMacrosInSignalDimensions", true);
    }

    /**
     * Automatic closing, enclosing of selected text, and shortcut replacements applied while the
     * user types.
     */
    void initializeTypingPreferences(IPreferenceStore store) {
        // auto close quote block
        store.setDefault("typing.quote_case", true);
        // auto close paranthesis block
        store.setDefault("typing.paran_case", true);
        // auto close bracket block
        store.setDefault("typing.brack_case", true);
        // auto close curly bracket block
        store.setDefault("typing.curly_case", true);
        // insert slashes in case /* typed
        store.setDefault("typing.comments_case", true);

        // enclose selected text when typing
        store.setDefault("typing.enclose.brack_case", true);
        store.setDefault("typing.enclose.curly_case", true);
        store.setDefault("typing.enclose.paran_case", true);
        store.setDefault("typing.enclose.quote_case", true);
        // Unlike the other four enclose options, enclosing a selection in a begin block is off by
        // default.
        store.setDefault("typing.enclose.begin_case", false);

        // transform .. to =
        store.setDefault("typing.transform_dot_dot_to_assign", true);
        // transform ,, to =
        store.setDefault("typing.transform_comma_comma_to_assign", true);
        // transform ; to =
        store.setDefault("typing.transform_semicolon_to_assign", true);

        // transform whitespace
        store.setDefault("typing.transform_whitespace", false);
    }

    /**
     * The autoindent mode is stored as the string "Advanced" rather than a boolean or number, so
     * readers must fetch it with getString and compare the text.
     */
    void initializeAutoindentPreferences(IPreferenceStore store) {
        // default value for autoindent preference
        store.setDefault("autoindent", "Advanced");
        // how many lines will the advanced autoindent search back
        // when searching for the "begin" in case of function definition or so
        store.setDefault("autoindent.lines.lookback", 10000);
    }

    /**
     * Covers editor behaviour, highlight colours for inactive, protected and generated code, code
     * folding, and the formatter's many format.* keys. Each highlight colour is paired with an
     * ...Enable boolean, and all of these default to enabled. The spell-check step creates a new
     * TaskTagDictionary over this store on every call and registers it with the SpellCheckEngine
     * singleton.
     */
    void initializeEditorPreferences(IPreferenceStore store) {
        store.setDefault("editor.jump_to_defined_function_task_layer", true);

        // when true, hits inside macro arguments are ignored by search
        store.setDefault("search.vlogdt.disable_hit_inside_macro_argument", false);

        // This key and editor.numberOfLines below hold integer limits. Only the number is stored
        // here; how it is compared is decided by its readers.
        store.setDefault("disable.compareviewer", 100000);
        store.setDefault("show.pvlog.notifications", true);
        store.setDefault("show.pvlog.compareviewer", false);
        store.setDefault("show.pvlog.g_always_active", false);
        store.setDefault("editor.disable_tool_tips", false);

        // pvlog - treat .g files as read only
        store.setDefault("editor.treat_g_editor_as_readonly", true);
        store.setDefault("pvlog.compareviewer.display_err_when_edit_readonly_g_file", true);
        // Each colour is stored through PreferenceConverter, and its companion ...Enable key is a
        // separate boolean, so a colour remains set even when its highlighting is turned off.
        PreferenceConverter.setDefault(store, "inactiveCodeHighlightColor",
                PrefConst.inactiveCodeHighlightColorDefault);
        store.setDefault("inactiveCodeHighlightEnable", true);

        PreferenceConverter.setDefault(store, "protectedCodeHighlightColor",
                PrefConst.protectedCodeHighlightColorDefault);
        store.setDefault("protectedCodeHighlightEnable", true);

        PreferenceConverter.setDefault(store, "inactiveGenerateBranchHighlightColor",
                PrefConst.inactiveGenerateBranchHighlightColorDefault);
        store.setDefault("inactiveGenerateBranchHighlightEnable", true);

        // matching brackets
        PreferenceConverter.setDefault(EditorsUI.getPreferenceStore(), "matchingBracketsVlogColor",
                PrefConst.matchingBracketsVlogColorDefault);
        // The matching-bracket colour and this flag are written to EditorsUI.getPreferenceStore(),
        // not to the plugin store, so code that reads them must query that shared editors store.
        EditorsUI.getPreferenceStore().setDefault("matchingBracketsVlogEnable", true);

        // highlighting for pvlog preproc code
        PreferenceConverter.setDefault(store, "pvlogPreprocCodeHighlightColor",
                PrefConst.pvlogPreprocCodeHighlightColorDefault);
        store.setDefault("pvlogPreprocCodeHighlightEnable", true);

        // highlighting for pvlog generated code
        PreferenceConverter.setDefault(store, "pvlogGeneratedCodeHighlightColor",
                PrefConst.pvlogGeneratedCodeHighlightColorDefault);
        store.setDefault("pvlogGeneratedCodeHighlightEnable", true);

        // register spellcheck dictionaries
        SpellCheckEngine.getInstance().registerDictionary(new TaskTagDictionary(store));

        // code folding on by default
        store.setDefault("editor.codeFolding", true);

        // manual code folding on by default
        store.setDefault("editor.manualCodeFolding", true);

        // number of lines
        store.setDefault("editor.numberOfLines", 10000);

        // capitalization
        store.setDefault("format.capitalization.keywords", 1);
        // The three capitalization keys are integer codes, all defaulting to 1. Their meaning is
        // defined by the formatter that reads them, not by this class.
        store.setDefault("format.capitalization.data_types", 1);
        store.setDefault("format.capitalization.attributes", 1);

        // white space
        store.setDefault("format.whitespace.trim_end_of_line", true);
        store.setDefault("format.whitespace.trim_whitespace_line", true);
        store.setDefault("format.whitespace.compact", false);
        store.setDefault("format.whitespace.compact_consecutive_empty_lines", false);
        // Stores a limit of 1 even though compact_consecutive_empty_lines is false, so enabling
        // compaction starts from this limit unless the user changes it.
        store.setDefault("format.whitespace.maximum_nof_consecutive_empty_lines", 1);
        store.setDefault("format.whitespace.add_after", "");
        store.setDefault("format.whitespace.add_before", "");

        // indent
        store.setDefault("format.indent.begin", 1);
        store.setDefault("format.indent.else", 1);
        store.setDefault("format.indent.params", 1);
        store.setDefault("format.indent.more_per_line_if_less_than_enable", false);
        // The threshold of 5 is kept independently of the enable flag above, which defaults to
        // false.
        store.setDefault("format.indent.more_per_line_if_less_than_threshold", 5);
        store.setDefault("format.indent.preproc", 1);
        store.setDefault("format.indent.preserve_sl_comment_column_zero", true);
        store.setDefault("format.indent.multiline_comments", true);
        store.setDefault("format.indent.skip_assigns", false);
        store.setDefault("format.indent.skip.ml.macro.definitions", false);
        store.setDefault("format.indent.assume_implicit_semi_macros", false);
        store.setDefault("format.indent.no_indent_keywords", "");
        // A comma-and-space separated list of macro names, each written with an empty "()" suffix.
        // OVM and UVM names appear in separate runs. Entries are split by commas, so a new name
        // must keep the same ", " separation and the "()" form.
        store.setDefault(
                "format.indent.implicit_semi_macros",
                "ovm_info(), ovm_warning(), ovm_error(), ovm_fatal(), "
                        + "ovm_create(), ovm_create_on(), ovm_do(), ovm_do_pri(), ovm_do_with(), ovm_do_pri_with(), "
                        + "ovm_do_on(), ovm_do_on_pri(), ovm_do_on_with(), ovm_do_on_pri_with(), ovm_do_seq(), "
                        + "ovm_do_seq_with(), ovm_send(), ovm_send_pri(), ovm_rand_send(), ovm_rand_send_pri(), "
                        + "ovm_rand_send_with(), ovm_rand_send_pri_with(), "
                        + "ovm_do_callbacks(), ovm_do_obj_callbacks(), ovm_do_task_callbacks(), ovm_do_callbacks_exit_on(), "
                        + "ovm_do_obj_callbacks_exit_on(), ovm_cb_trace(), ovm_cb_trace_noobj(), "
                        + "uvm_info(), uvm_warning(), uvm_error(), uvm_fatal(), " + "uvm_create(), uvm_create_on(), uvm_create_seq(), "
                        + "uvm_do(), uvm_do_pri(), uvm_do_with(), uvm_do_pri_with(), "
                        + "uvm_do_on(), uvm_do_on_pri(), uvm_do_on_with(), uvm_do_on_pri_with(), uvm_do_seq(), "
                        + "uvm_do_seq_with(), uvm_send(), uvm_send_pri(), uvm_rand_send(), uvm_rand_send_pri(), "
                        + "uvm_rand_send_with(), uvm_rand_send_pri_with(), "
                        + "uvm_register_cb(), uvm_set_super_type(), "
                        + "uvm_do_callbacks(), uvm_do_obj_callbacks(), " + "uvm_do_callbacks_exit_on(), uvm_do_obj_callbacks_exit_on(), "
                        + "uvm_cb_trace(), uvm_cb_trace_noobj()"
        );
        // The open-scope, close-scope and ignore-lines lists default to empty strings, so no extra
        // macros or lines are configured.
        store.setDefault("format.indent.open_scope_macros", "");
        store.setDefault("format.indent.close_scope_macros", "");
        store.setDefault("format.indent.ignore_lines", "");

        // line wrap
        store.setDefault("format.line_wrap", false);
        // The wrap threshold of 80 is stored even though line wrapping defaults to off. The
        // preview has its own separate threshold of 50 further down.
        store.setDefault("format.line_wrap.threshold", 80);
        store.setDefault("format.line_wrap.sl_comments", false);
        store.setDefault("format.line_wrap.ml_comments", false);

        // vertical alignment
        store.setDefault("format.vertical_align", false);
        store.setDefault("format.vertical_align.independent_ifdefs", false);
        // Comma-separated list of tokens to align on, here "=" and "<=". Vertical alignment itself
        // is off by default, so these tokens only matter once it is enabled.
        store.setDefault("format.vertical_align.tokens", "=,<=");
        store.setDefault("format.vertical_align.sl_comments", false);
        store.setDefault("format.vertical_align.paren", false);
        store.setDefault("format.vertical_align.curly", false);
        store.setDefault("format.vertical_align.vregex", "");
        store.setDefault("format.vertical.align.vregex.compact.whitespace", false);

        // pre external
        store.setDefault("format.pre_external", false);
        // Each external step pairs an on/off flag with a command template holding the literal
        // "%f". This class stores the template unchanged and does not fill in the placeholder.
        store.setDefault("format.pre_external.command", "pre_format_code %f");

        // post external
        store.setDefault("format.post_external", false);
        store.setDefault("format.post_external.command", "post_format_code %f");

        // external
        store.setDefault("format.external", false);
        store.setDefault("format.external.command", "format_code %f");

        // preview
        store.setDefault("format.preview.show_invisible_characters", false);
        // The preview's wrap threshold is a separate key from format.line_wrap.threshold, so
        // changing one leaves the other as it is.
        store.setDefault("format.preview.line_wrap_threshold", 50);

        // formatting
        store.setDefault("format.format_on_paste", "Disabled");
    }

    /**
     * Only colour defaults for two "verissimo" keys, the background and the button background,
     * both stored through PreferenceConverter from PrefConst constants.
     */
    private void initializeVerissimoPreferences(IPreferenceStore pstore) {
        PreferenceConverter.setDefault(pstore, "verissimo.background_color",
                PrefConst.backgroundColorDefault);
        PreferenceConverter.setDefault(pstore, "verissimo.button_background_color",
                PrefConst.buttonBackgroundColorDefault);
    }

    /**
     * Method overriding defaults to offering only virtual methods, with the extern prototype and
     * implementation split turned off.
     */
    private void initializeOverrideMethodsPreferences(IPreferenceStore pstore) {
        pstore.setDefault("override.methods.onlyVirtual", true);
        pstore.setDefault("override.methods.externPrototypeAndImplementation", false);
    }

    /**
     * Constraints have their own extern-split flag, separate from the methods key above, so the
     * two can be set independently.
     */
    private void initializeOverrideConstraintsPreferences(IPreferenceStore pstore) {
        pstore.setDefault("override.constraints.externPrototypeAndImplementation", false);
    }

    /**
     * OVM and UVM get matching pairs of keys: an operations default taken from PrefConst and a
     * radix that defaults to an empty string.
     */
    private void initializeXVMFieldPreferences(IPreferenceStore pstore) {
        pstore.setDefault("ovm_field_operations", PrefConst.ovmFieldOperationsDefault);
        pstore.setDefault("ovm_field_radix", "");

        pstore.setDefault("uvm_field_operations", PrefConst.uvmFieldOperationsDefault);
        pstore.setDefault("uvm_field_radix", "");
    }


    /**
     * A single flag, false by default, that controls whether unnamed action blocks appear in the
     * scope breadcrumb.
     */
    private void initializeScopeBCShowUnnamedActionBlocks(IPreferenceStore store) {
        store.setDefault("show.scope.breadcrumb.unnamed.action.blocks", false);
    }

}
