/*
 * Supplies default values for the VHDL editor's preferences, using setDefault so that any value a
 * user has stored still overrides them. initializeDefaultPreferences fetches the plugin preference
 * store from the VhdlPlugin singleton and runs the helper methods in turn: mark occurrences,
 * syntax and semantic highlighting, outline filters, content assist, typing, autoindent, language
 * word lists, then editor and formatting settings. Most values go into that one store, but the
 * matching-brackets color and switch go into the shared EditorsUI store. Besides setting defaults,
 * the editor step registers a TaskTagDictionary with the SpellCheckEngine singleton, and the
 * outline step passes the store to DVTPredefinedGUIFilters for LanguageKind.VHDL.
 */
package ro.evvono.vhdldt.ui.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.ui.editors.text.EditorsUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.spelling.SpellCheckEngine;
import ro.evvono.dvt.ui.editor.spelling.TaskTagDictionary;
import ro.evvono.dvt.ui.guifilters.DVTPredefinedGUIFilters;
import ro.evvono.vhdldt.core.VhdlPlugin;

/**
 * initializeDefaultPreferences is the only abstract method of AbstractPreferenceInitializer. The
 * helpers take the store as a parameter, except initializeLanguageElements, which looks the store
 * up again through VhdlPlugin.getInstance().
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * <p>
	 * Initialize the preference default values in the VHDL plugin preference
	 * store.
	 * </p>
	 * 
	 * <p>
	 * The default colors are taken from PrefConst.
	 * </p>
	 */
	public void initializeDefaultPreferences() {
		// Every call below writes only the default layer, so running this method again replaces
		// defaults but leaves explicitly stored user values in place.
		IPreferenceStore store = VhdlPlugin.getInstance().getPreferenceStore();
		
		// mark occurrences
		initializeMarkOccurences(store);

		// ---------------------------------------
		// -------------- GENERAL ----------------
		// ---------------------------------------

		// syntax highlighting

		initializeSyntaxPreferences(store);

		// outline
		initializeOutlinePreferences(store);

		// content assist
		initializeContentAssistPreferences(store);

		// typing preferences
		initializeTypingPreferences(store);

		// autoindent preferences
		initializeAutoindentPreferences(store);
		
		// language elements
		initializeLanguageElements();

		// initialize editor preferences
		initializeEditorPreferences(store);

	}

	private void initializeMarkOccurences(IPreferenceStore store) {
		// A single boolean default; unlike the highlight entries it has no color or style keys
		// beside it.
		store.setDefault("markOccurrences", true);
	}

	// initialize Syntax Highlighting related preferences
	void initializeSyntaxPreferences(IPreferenceStore store) {
		
		// semantic highlighting
		store.setDefault("highlight.semantic.value", true);
		// Semantic switches use a .value suffix instead of the color/bold/italic triple. The
		// x_template_id switch defaults to off and is separate from the template_id color and
		// style set below.
		store.setDefault("highlight.x_template_id.value", false);

		// syntax highlighting
		PreferenceConverter.setDefault(store, "highlight.default.color",
				PrefConst.DEFAULT_COLOR);
		// Each highlighted element gets three keys that share a prefix: highlight.<element>.color,
		// .bold and .italic. For example, comment defaults to PrefConst.COMMENT_COLOR, not bold,
		// italic. A new element needs all three keys, because a boolean key with no default reads
		// back as false from an IPreferenceStore.
		store.setDefault("highlight.default.bold", false);
		store.setDefault("highlight.default.italic", false);

		PreferenceConverter.setDefault(store, "highlight.comment.color",
				PrefConst.COMMENT_COLOR);
		store.setDefault("highlight.comment.bold", false);
		store.setDefault("highlight.comment.italic", true);

		PreferenceConverter.setDefault(store, "highlight.comment_task.color",
				PrefConst.COMMENT_TASK_COLOR);
		store.setDefault("highlight.comment_task.bold", true);
		store.setDefault("highlight.comment_task.italic", false);

		// comment_task and comment_pragma share the same style, bold and not italic, but take
		// separate colors from PrefConst.
		PreferenceConverter.setDefault(store, "highlight.comment_pragma.color", PrefConst.COMMENT_PRAGMA_COLOR);
		store.setDefault("highlight.comment_pragma.bold", true);
		store.setDefault("highlight.comment_pragma.italic", false);

		PreferenceConverter.setDefault(store, "highlight.javadoc_tags.color",
				PrefConst.JAVADOC_TAGS_COLOR);
		store.setDefault("highlight.javadoc_tags.bold", true);
		store.setDefault("highlight.javadoc_tags.italic", false);

		PreferenceConverter.setDefault(store, "highlight.keyword.color",
				PrefConst.KEYWORD_COLOR);
		store.setDefault("highlight.keyword.bold", true);
		store.setDefault("highlight.keyword.italic", false);

		// The template_id color comes from PrefConst.PREFIX_COLOR, not from a constant of the same
		// name, so changing PREFIX_COLOR also changes this default.
		PreferenceConverter.setDefault(store, "highlight.template_id.color",
				PrefConst.PREFIX_COLOR);
		store.setDefault("highlight.template_id.bold", false);
		store.setDefault("highlight.template_id.italic", true);

		PreferenceConverter.setDefault(store, "highlight.attributes.color",
				PrefConst.ATTRIBUTES_COLOR);
		store.setDefault("highlight.attributes.bold", false);
		store.setDefault("highlight.attributes.italic", false);

		PreferenceConverter.setDefault(store, "highlight.types.color",
				PrefConst.TYPES_COLOR);
		store.setDefault("highlight.types.bold", true);
		store.setDefault("highlight.types.italic", false);

		PreferenceConverter.setDefault(store, "highlight.number.color",
				PrefConst.NUMBER_COLOR);
		store.setDefault("highlight.number.bold", false);
		store.setDefault("highlight.number.italic", false);

		PreferenceConverter.setDefault(store, "highlight.string.color",
				PrefConst.STRING_COLOR);
		store.setDefault("highlight.string.bold", false);
		store.setDefault("highlight.string.italic", false);

		PreferenceConverter.setDefault(store, "highlight.preproc.color",
				PrefConst.PREPROC_COLOR);
		store.setDefault("highlight.preproc.bold", true);
		store.setDefault("highlight.preproc.italic", false);
		
		// PreferenceConverter stores each RGB as a string under the .color key, and it is read
		// back with PreferenceConverter.getColor. The style flags next to it are plain booleans.
		PreferenceConverter.setDefault(store, "highlight.comment_hyperlink.color", PrefConst.COMMENT_HYPERLINK_COLOR);
		store.setDefault("highlight.comment_hyperlink.bold", false);
		store.setDefault("highlight.comment_hyperlink.italic", true);

		// The semantic_* elements follow the same triple pattern. Among them only port is italic,
		// while enum_item and constant are bold.
		PreferenceConverter.setDefault(store, "highlight.semantic_method.color", PrefConst.SEMANTIC_METHOD_COLOR);
		store.setDefault("highlight.semantic_method.bold", false);
		store.setDefault("highlight.semantic_method.italic", false);
		
		PreferenceConverter.setDefault(store, "highlight.semantic_variable.color", PrefConst.SEMANTIC_VARIABLE_COLOR);
		store.setDefault("highlight.semantic_variable.bold", false);
		store.setDefault("highlight.semantic_variable.italic", false);
		
		PreferenceConverter.setDefault(store, "highlight.semantic_port.color", PrefConst.SEMANTIC_PORT_COLOR);
		store.setDefault("highlight.semantic_port.bold", false);
		store.setDefault("highlight.semantic_port.italic", true);
		
		PreferenceConverter.setDefault(store, "highlight.semantic_out_port.color", PrefConst.SEMANTIC_OUT_PORT_COLOR);
		store.setDefault("highlight.semantic_out_port.bold", false);
		store.setDefault("highlight.semantic_out_port.italic", false);
		
		PreferenceConverter.setDefault(store, "highlight.semantic_enum_item.color", PrefConst.SEMANTIC_ENUM_ITEM_COLOR);
		store.setDefault("highlight.semantic_enum_item.bold", true);
		store.setDefault("highlight.semantic_enum_item.italic", false);
		
		PreferenceConverter.setDefault(store, "highlight.semantic_constant.color", PrefConst.SEMANTIC_CONSTANT_COLOR);
		store.setDefault("highlight.semantic_constant.bold", true);
		store.setDefault("highlight.semantic_constant.italic", false);
		
		PreferenceConverter.setDefault(store, "highlight.semantic_signal.color", PrefConst.SEMANTIC_SIGNAL_COLOR);
		store.setDefault("highlight.semantic_signal.bold", false);
		store.setDefault("highlight.semantic_signal.italic", false);
		
		PreferenceConverter.setDefault(store, "highlight.semantic_record_element.color", PrefConst.SEMANTIC_RECORD_ELEMENT_COLOR);
		store.setDefault("highlight.semantic_record_element.bold", false);
		store.setDefault("highlight.semantic_record_element.italic", false);
		
		PreferenceConverter.setDefault(store, "highlight.semantic_argument.color", PrefConst.SEMANTIC_ARGUMENT_COLOR);
		store.setDefault("highlight.semantic_argument.bold", false);
		store.setDefault("highlight.semantic_argument.italic", false);
		
		PreferenceConverter.setDefault(store, "highlight.label.color", PrefConst.LABEL_COLOR);
		store.setDefault("highlight.label.bold", true);
		store.setDefault("highlight.label.italic", false);
		
		// label defaults to bold and end_label to italic, so the two differ in style as well as in
		// color constant.
		PreferenceConverter.setDefault(store, "highlight.end_label.color", PrefConst.END_LABEL_COLOR);
		store.setDefault("highlight.end_label.bold", false);
		store.setDefault("highlight.end_label.italic", true);
		
		
		
	}

	/**
	 * Stores each VHDL word list as one semicolon-separated string under a vhdl.language.* key, so
	 * a user-edited list stored under the same key takes precedence over these defaults.
	 */
	void initializeLanguageElements() {
		IPreferenceStore store = VhdlPlugin.getInstance().getPreferenceStore();
		
		// Each attribute entry keeps its leading apostrophe, and this string ends with a
		// semicolon. keywordFile and keywordFile2008 end without one, so splitting on ';' meets a
		// trailing separator here but not in the keyword strings.
		String attrFile = "'across;'above;'active;'ascending;'base;'behavior;'contribution;'delayed;'dot;'driving;" +
				"'driving_value;'element;'event;'foreign;'high;'image;'instance_name;'integ;'last_active;'last_event;" +
				"'ltf;'last_value;'left;'leftof;'length;'low;'path_name;'pos;'pred;'quiet;'ramp;'range;'reference;'reverse_range;" +
				"'right;'rightof;'simple_name;'slew;'stable;'subtype;'succ;'tolerance;'transaction;'through;'val;'value;'values;" +
				"'zoh;'ztf;";
		
		String keywordFile = "abs;access;across;after;alias;all;and;architecture;array;assert;assume;assume_guarantee;" +
				"attribute;begin;block;body;break;buffer;bus;case;component;configuration;constant;context;cover;default;" +
				"disconnect;downto;else;elsif;end;entity;exit;fairness;file;for;force;function;generate;generic;group;guarded;" +
				"if;impure;in;inertial;inout;is;label;library;limit;linkage;literal;loop;map;mod;nand;nature;new;next;noise;nor;" +
				"not;null;of;on;open;or;others;out;package;parameter;port;postponed;procedural;procedure;process;property;" +
				"protected;pure;quantity;range;record;reference;register;reject;release;rem;report;restrict;restrict_guarantee;" +
				"return;rol;ror;select;sequence;severity;signal;shared;sla;sll;spectrum;sra;srl;strong;subnature;subtype;" +
				"terminal;then;through;to;tolerance;transport;type;unaffected;units;until;use;variable;vmode;vprop;vunit;wait;when;while;with;xnor;xor";
		
		// This is a narrower list than keywordFile: it lacks across, break, limit, nature, noise,
		// procedural, quantity, reference, spectrum, subnature, terminal, through and tolerance,
		// all of which keywordFile holds.
		String keywordFile2008 = "abs;access;after;alias;all;and;architecture;array;assert;assume;assume_guarantee;" +
				"attribute;begin;block;body;buffer;bus;case;component;configuration;constant;context;cover;default;" +
				"disconnect;downto;else;elsif;end;entity;exit;fairness;file;for;force;function;generate;generic;group;guarded;" +
				"if;impure;in;inertial;inout;is;label;library;linkage;literal;map;mod;loop;nand;new;next;nor;" +
				"not;null;of;on;open;or;out;others;package;parameter;port;postponed;procedure;process;property;" +
				"protected;pure;range;record;register;reject;release;rem;report;restrict;restrict_guarantee;" +
				"return;rol;ror;select;sequence;severity;signal;shared;sla;sll;sra;srl;strong;subtype;" +
				"then;to;transport;type;unaffected;units;until;use;variable;vmode;vprop;vunit;wait;when;while;with;xnor;xor";
					
		// This string also ends with a semicolon. The word file appears here as well as in both
		// keyword lists, so a word can belong to more than one list.
		String typesFile = "bit;bit_vector;boolean;boolean_vector;character;complex;complex_vector;complex_polar;delay_length;domain;" +
				"domain_type;enumerated;file;file_open_kind;file_open_status;floating_point;integer;integer_vector;line;" +
				"natural;physical;positive;real;real_vector;records;severity_level;side;signed;small_int;std_logic;std_logic_vector;" +
				"std_ulogic;std_ulogic_vector;string;tbl_type;text;time;time_vector;unsigned;ux01;ux01z;width;x01;x01z;";
		
		// Each key is paired with exactly one of the four strings above; keywords and keywords2008
		// are stored side by side rather than one replacing the other.
		store.setDefault("vhdl.language.attributes", attrFile);
		store.setDefault("vhdl.language.keywords", keywordFile);
		store.setDefault("vhdl.language.keywords2008", keywordFile2008);
		store.setDefault("vhdl.language.types", typesFile);

	}
	
	// initialize Outline related preferences
	void initializeOutlinePreferences(IPreferenceStore store) {
		// A boolean default of false, set before the per-kind show flags; nothing in this class
		// changes it.
		store.setDefault("outline.prefs_changed", false);

		// initialize each of the gui filters
		store.setDefault("outline.show_types", true);
		// Each outline element kind has its own show_* key, and every one defaults to true, so by
		// default the outline shows all kinds.
		store.setDefault("outline.show_type_bodies", true);
		store.setDefault("outline.show_signals", true);
		store.setDefault("outline.show_functions", true);
		store.setDefault("outline.show_components", true);
		store.setDefault("outline.show_instances", true);
		store.setDefault("outline.show_architectures", true);
		store.setDefault("outline.show_ports", true);
		store.setDefault("outline.show_processes", true);
		store.setDefault("outline.show_blocks", true);
		store.setDefault("outline.show_configurations", true);
		store.setDefault("outline.show_entities", true);
		store.setDefault("outline.show_package_bodies", true);
		store.setDefault("outline.show_packages", true);
		store.setDefault("outline.show_sequences", true);
		store.setDefault("outline.show_variables", true);
		store.setDefault("outline.show_vunits", true);
		store.setDefault("outline.show_aliases", true);
		store.setDefault("outline.show_package_instances", true);
		store.setDefault("outline.show_subprogram_instances", true);

		// Runs after every show_* default is in place and passes the same store together with
		// LanguageKind.VHDL.
		DVTPredefinedGUIFilters.putOutlineFilter(LanguageKind.VHDL, store);
	}

	void initializeContentAssistPreferences(IPreferenceStore store) {
		// general settings
		store.setDefault("ca.ignore_case", true);
		// All three matching switches default to on, while ca.auto_insert_single, set just below,
		// defaults to off.
		store.setDefault("ca.camel_case", true);
		store.setDefault("ca.prefix_match", true);
		// The trigger default is stored as one String exactly as written, so its spaces are part
		// of the value.
		store.setDefault("ca.chars_trigger", ".,= ,: ");
		store.setDefault("ca.auto_insert_single", false);

		// Auto-range specific
		store.setDefault("ca.insert_optional_arguments", true);
		store.setDefault("ca.multi_line_named_arguments", true);
		store.setDefault("ca.multi_line_ordered_arguments",false);
		// Auto-range keys mix the ca.* and contentAssist.* prefixes, so lookups must use exactly
		// these strings; the same holds for the two contentAssist.* keys below.
		store.setDefault("contentAssist.autoRange.preservePortOrderAndComments", true);

		// The automatic instance prefix defaults to the string u_.
		store.setDefault("contentAssist.module_autoinstance_prefix", "u_");
		store.setDefault("contentAssist.generateSignals", true);
	}

	// initialize Typing Preferences
	void initializeTypingPreferences(IPreferenceStore store) {
		// typing preferences
		store.setDefault("typing.quote_case", true);
		store.setDefault("typing.paran_case", true);
		store.setDefault("typing.brack_case", true);
		store.setDefault("typing.curly_case", true);
		store.setDefault("typing.comments_case", true);

		// typing enclosing preferences
		store.setDefault("typing.enclose.brack_case", true);
		// The enclose group repeats brack, curly, paran and quote under typing.enclose.*. These
		// keys are separate from the typing.*_case flags above, so each can default on its own.
		store.setDefault("typing.enclose.curly_case", true);
		store.setDefault("typing.enclose.paran_case", true);
		store.setDefault("typing.enclose.quote_case", true);

		// post-typing replacement preferences
		store.setDefault("typing.transform_dot_dot_to_assign", true);
		// The three transform_* replacements default to on; transform_whitespace, just below, is
		// the only typing key that defaults to off.
		store.setDefault("typing.transform_comma_comma_to_assign", true);
		store.setDefault("typing.transform_semicolon_to_assign", true);
		store.setDefault("typing.transform_whitespace", false);
	}

	// initialize AutoIndent Preferences
	void initializeAutoindentPreferences(IPreferenceStore store) {
		// autoindent preferences
		store.setDefault("autoindent.disabled", false);

	}
	
	// initialize Editor Preferences
	void initializeEditorPreferences(IPreferenceStore store) {
		// Spell checker
		SpellCheckEngine.getInstance().registerDictionary(new TaskTagDictionary(store));

		// tooltips
		store.setDefault("editor.disable_tool_tips", false);

		// compare viewer
		store.setDefault("disable.compareviewer", 100000);
		
		// module activation highlighting
		PreferenceConverter.setDefault(store, "inactiveGenerateBranchHighlightColor", PrefConst.INACTIVE_GENERATE_BRANCH_HIGHLIGHT_COLOR_VAL);
		// The generate-branch color is stored as an RGB string through PreferenceConverter, while
		// this enable flag is a plain boolean under a different key; both are in the plugin store.
		store.setDefault("inactiveGenerateBranchHighlightEnable", true);
		
		// matching brackets highlighting 
		PreferenceConverter.setDefault(EditorsUI.getPreferenceStore(), "matchingBracketsVhdlColor", PrefConst.MATCHING_BRACKETS_HIGHLIGHT_COLOR_VAL);
		// This pair goes into EditorsUI.getPreferenceStore(), not the VHDL plugin store, so code
		// reading these defaults must query that store.
		EditorsUI.getPreferenceStore().setDefault("matchingBracketsVhdlEnable", true);
		
		// code folding
		store.setDefault("editor.codeFolding", true);
		store.setDefault("editor.manualCodeFolding", true);
		
		// number of lines
		store.setDefault("editor.numberOfLines", 10000);
		
		// inactive code highlight
		store.setDefault("inactiveCodeHighlightEnable", true);
		// The enable flag is set before the color here, the reverse of the generate-branch pair;
		// the order has no effect because each call writes a separate key.
		PreferenceConverter.setDefault(store, "inactiveCodeHighlightColor", PrefConst.INACTIVE_CODE_HIGHLIGHT_COLOR_VAL);
		
		// code format preferences
		store.setDefault("format.capitalization.keywords", 1);
		// Capitalization defaults are integers, not booleans, and all three start at 1.
		store.setDefault("format.capitalization.data_types", 1);
		store.setDefault("format.capitalization.attributes", 1);
		
		store.setDefault("format.whitespace.trim_end_of_line", true);
		store.setDefault("format.whitespace.trim_whitespace_line", true);
		store.setDefault("format.whitespace.compact", false);
		store.setDefault("format.whitespace.compact_consecutive_empty_lines", false);
		// The limit of 1 is stored even though both compact switches default to off; an integer
		// key with no default would read back as 0.
		store.setDefault("format.whitespace.maximum_nof_consecutive_empty_lines", 1);
		// add_after and add_before default to empty strings, as do no_indent_keywords,
		// ignore_lines and vregex below.
		store.setDefault("format.whitespace.add_after", "");
		store.setDefault("format.whitespace.add_before", "");
		
		store.setDefault("format.indent.begin", 1);
		store.setDefault("format.indent.else", 1);
		store.setDefault("format.indent.params", 1);	
		store.setDefault("format.indent.more_per_line_if_less_than_enable", false);
		// The threshold of 5 is stored while its enable switch is off, the same pattern that line
		// wrapping uses below.
		store.setDefault("format.indent.more_per_line_if_less_than_threshold", 5);
		store.setDefault("format.indent.preproc", 1);
		store.setDefault("format.indent.preserve_sl_comment_column_zero", true);
		store.setDefault("format.indent.multiline_comments", true);
		store.setDefault("format.indent.no_indent_keywords", "");
		store.setDefault("format.indent.ignore_lines", "");
		
		store.setDefault("format.line_wrap", false);
		// Wrapping defaults to off with a threshold of 80 ready for when it is enabled; the
		// preview keeps its own threshold of 50 under a separate key.
		store.setDefault("format.line_wrap.threshold", 80);
		store.setDefault("format.line_wrap.sl_comments", false);
		store.setDefault("format.line_wrap.ml_comments", false);
		
		store.setDefault("format.vertical_align", false);
		// The token list is one comma-separated string of three operators: :=, <= and =>.
		store.setDefault("format.vertical_align.tokens", ":=,<=,=>");
		store.setDefault("format.vertical_align.sl_comments", false);
		store.setDefault("format.vertical_align.paren", false);
		store.setDefault("format.vertical_align.curly", false);
		store.setDefault("format.vertical_align.vregex", "");
		
		// This key already received an empty default above; both calls store the same value, so
		// the second call leaves the result unchanged.
		store.setDefault("format.indent.no_indent_keywords", "");
		store.setDefault("format.pre_external", false);
		// Each external formatting stage has an off switch paired with a command string, and the
		// %f in each command is kept literally in the stored default.
		store.setDefault("format.pre_external.command", "pre_format_code %f");
		store.setDefault("format.post_external", false);
		store.setDefault("format.post_external.command", "post_format_code %f");
		
		store.setDefault("format.external", false);
		// format.external follows the same switch-and-command pattern as the pre and post stages,
		// with its own command string.
		store.setDefault("format.external.command", "format_code %f");
		
		store.setDefault("format.preview.show_invisible_characters", false);
		// The preview hides invisible characters by default and wraps at 50, independent of the
		// main format.line_wrap settings.
		store.setDefault("format.preview.line_wrap_threshold", 50);
		
		// Unlike the other format switches, format_on_paste is a String default, Disabled, so it
		// must be read with getString rather than getBoolean.
		store.setDefault("format.format_on_paste", "Disabled");
	}
}
