/*
 * Defines the preference keys and default values for the VHDL editor: highlight colors as RGB
 * values, boolean switches for typing, content assist and folding, and semicolon-separated word
 * lists for keywords, PSL keywords, attributes and types. The public static helpers read and write
 * through the store returned by VhdlPlugin.getInstance().getLsPreferenceStore(), except three that
 * take an IPreferenceStore argument. Each list is stored as one string: setters write it through
 * join, which puts a ';' after every entry, and getters split it on ';', some lowercasing it
 * first.
 */
package ro.evvono.vhdldt.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.vhdldt.core.VhdlPlugin;

public class PrefConst {
	/**
	 * Separator between entries of the list preferences below. join and every split call in this
	 * class use a literal ';' instead, so changing this value alone leaves storage and parsing as
	 * they are.
	 */
	public static final String SEPARATOR = ";";

	/**
	 * Start of a VHDL single-line comment.
	 */
	public static final String COMMENT_PREFIX = "--";

	/**
	 * Preference key paired by name with the boolean HIGHLIGHT_SEMANTIC_ENABLED, which is true.
	 */
	public static final String HIGHLIGHT_SEMANTIC = "highlight.semantic";
	public static final boolean HIGHLIGHT_SEMANTIC_ENABLED = true;

	public static final String HIGHLIGHT_X_TEMPLATE_ID = "highlight.x_template_id";
	public static final boolean HIGHLIGHT_X_TEMPLATE_ID_ENABLED = false;

	/**
	 * Keys naming the syntax highlight categories; the RGB constants further down hold default
	 * colors for such categories.
	 */
	public static final String HIGHLIGHT_DEFAULT = "highlight.default";
	public static final String HIGHLIGHT_COMMENT = "highlight.comment";

	public static final String HIGHLIGHT_COMMENT_TASK = "highlight.comment_task";
	public static final String HIGHLIGHT_JAVADOC_TAGS = "highlight.javadoc_tags";
	public static final String HIGHLIGHT_COMMENT_PRAGMA = "highlight.comment_pragma";
	public static final String HIGHLIGHT_COMMENT_HYPERLINK = "highlight.comment_hyperlink";
	public static final String HIGHLIGHT_TEMPLATE_ID = "highlight.template_id";

	public static final String HIGHLIGHT_ATTRIBUTES = "highlight.attributes";
	public static final String HIGHLIGHT_KEYWORD = "highlight.keyword";
	public static final String HIGHLIGHT_TYPES = "highlight.types";
	public static final String HIGHLIGHT_NUMBER = "highlight.number";
	public static final String HIGHLIGHT_STRING = "highlight.string";
	public static final String HIGHLIGHT_PREPROC = "highlight.preproc";
	public static final String HIGHLIGHT_LABEL = "highlight.label";
	public static final String HIGHLIGHT_END_LABEL = "highlight.end_label";

	/**
	 * Keys for the semantic highlight categories, one for each kind of named item, such as method,
	 * port, signal or constant.
	 */
	public static final String HIGHLIGHT_SEMANTIC_METHOD = "highlight.semantic_method";
	public static final String HIGHLIGHT_SEMANTIC_VARIABLE = "highlight.semantic_variable";
	public static final String HIGHLIGHT_SEMANTIC_PORT = "highlight.semantic_port";
	public static final String HIGHLIGHT_SEMANTIC_OUT_PORT = "highlight.semantic_out_port";
	public static final String HIGHLIGHT_SEMANTIC_ENUM_ITEM = "highlight.semantic_enum_item";
	public static final String HIGHLIGHT_SEMANTIC_CONSTANT = "highlight.semantic_constant";
	public static final String HIGHLIGHT_SEMANTIC_SIGNAL = "highlight.semantic_signal";
	public static final String HIGHLIGHT_SEMANTIC_RECORD_ELEMENT = "highlight.semantic_record_element";

	public static final String HIGHLIGHT_SEMANTIC_ARGUMENT = "highlight.semantic_argument";

	/**
	 * Colors are SWT RGB triples whose red, green and blue parts must each lie from 0 to 255, or
	 * the constructor throws. Black (0,0,0) is used by six of them: the default, label, enum,
	 * record, argument and template-id colors.
	 */
	public static final RGB DEFAULT_HIGHLIGHT_COLOR = new RGB(0x00, 0x00, 0x00);

	public static final RGB COMMENT_HIGHLIGHT_COLOR = new RGB(0x80, 0x80, 0x80);

	/**
	 * The three general semantic colors share one value, and SEMANTIC_PORT_COLOR differs from them
	 * only in its red and green parts.
	 */
	public static final RGB SEMANTIC_HIGHLIGHT_COLOR = new RGB(0x64, 0x64, 0x9C);
	public static final RGB SEMANTIC_METHOD_COLOR = new RGB(0x64, 0x64, 0x9C);
	public static final RGB SEMANTIC_VARIABLE_COLOR = new RGB(0x64, 0x64, 0x9C);
	public static final RGB SEMANTIC_PORT_COLOR = new RGB(0x32, 0x32, 0x9C);

	public static final RGB KEYWORD_COLOR = new RGB(0x5F, 0x24, 0x84);
	public static final RGB STRING_COLOR = new RGB(0x8B, 0x00, 0x00);
	public static final RGB NUMBER_COLOR = new RGB(0x00, 0x64, 0xB3);
	/**
	 * Pure blue, written in mixed decimal and hex: red and green 0, blue 0xFF (255).
	 */
	public static final RGB TYPES_COLOR = new RGB(0, 0, 0xFF);
	public static final RGB PREPROC_COLOR = new RGB(0xCC, 0x00, 0xCC);
	public static final RGB LABEL_COLOR = new RGB(0x00, 0x00, 0x00);
	public static final RGB ERROR_COLOR = new RGB(0xFF, 0x00, 0x00);

	public static final RGB OPERATOR_COLOR = new RGB(0x4D, 0x4D, 0x4D);
	public static final RGB SECONDARY_COMMENT_COLOR = new RGB(0x80, 0x80, 0x80);
	public static final RGB HYPERLINK_COLOR = new RGB(0xFF, 0x66, 0x00);

	/**
	 * BRACKET_COLOR and MATCHING_BRACKET_COLOR hold the same value, while
	 * MATCHING_BRACKET_DEFAULT_COLOR and MATCHING_BRACKETS_COLOR further down hold a different,
	 * light grey one.
	 */
	public static final RGB BRACKET_COLOR = new RGB(0x6A, 0x3E, 0x3E);

	/**
	 * Constants and signals share one default color.
	 */
	public static final RGB SEMANTIC_CONSTANT_COLOR = new RGB(0x52, 0x66, 0x16);
	public static final RGB SEMANTIC_SIGNAL_COLOR = new RGB(0x52, 0x66, 0x16);
	public static final RGB SEMANTIC_ENUM_COLOR = new RGB(0x00, 0x00, 0x00);
	public static final RGB SEMANTIC_RECORD_COLOR = new RGB(0x00, 0x00, 0x00);

	public static final RGB SEMANTIC_ARGUMENT_COLOR = new RGB(0x00, 0x00, 0x00);
	public static final RGB TEMPLATE_ID_COLOR = new RGB(0x00, 0x00, 0x00);

	public static final RGB MATCHING_BRACKET_COLOR = new RGB(0x6A, 0x3E, 0x3E);


	/**
	 * Boolean defaults with no key string declared in this class.
	 */
	public static final boolean SEMANTIC_OPTION_ONE = false;
	public static final boolean SEMANTIC_OPTION_TWO = false;

	public static final boolean HIGHLIGHT_OPTION_THREE = true;
	public static final boolean HIGHLIGHT_OPTION_FOUR = true;
	public static final boolean HIGHLIGHT_OPTION_FIVE = true;
	public static final boolean HIGHLIGHT_OPTION_SIX = false;
	public static final boolean HIGHLIGHT_OPTION_SEVEN = false;
	public static final boolean HIGHLIGHT_OPTION_EIGHT = true;
	public static final boolean HIGHLIGHT_OPTION_NINE = true;
	public static final boolean HIGHLIGHT_OPTION_TEN = false;
	public static final boolean HIGHLIGHT_OPTION_ELEVEN = false;
	public static final boolean HIGHLIGHT_OPTION_TWELVE = true;
	public static final boolean HIGHLIGHT_OPTION_THIRTEEN = false;
	public static final boolean HIGHLIGHT_OPTION_FOURTEEN = true;
	public static final boolean HIGHLIGHT_OPTION_FIFTEEN = false;
	public static final boolean HIGHLIGHT_OPTION_SIXTEEN = false;
	public static final boolean HIGHLIGHT_OPTION_SEVENTEEN = false;
	public static final boolean HIGHLIGHT_OPTION_EIGHTEEN = false;
	public static final boolean HIGHLIGHT_OPTION_NINETEEN = false;

	public static final boolean HIGHLIGHT_OPTION_TWENTY = true;
	public static final boolean HIGHLIGHT_OPTION_TWENTY_ONE = true;
	public static final boolean HIGHLIGHT_OPTION_TWENTY_TWO = false;
	public static final boolean HIGHLIGHT_OPTION_TWENTY_THREE = false;
	public static final boolean HIGHLIGHT_OPTION_TWENTY_FOUR = false;
	public static final boolean HIGHLIGHT_OPTION_TWENTY_FIVE = false;
	public static final boolean HIGHLIGHT_OPTION_TWENTY_SIX = true;
	public static final boolean HIGHLIGHT_OPTION_TWENTY_SEVEN = false;
	public static final boolean HIGHLIGHT_OPTION_TWENTY_EIGHT = false;
	public static final boolean HIGHLIGHT_OPTION_TWENTY_NINE = false;


	public static final boolean HIGHLIGHT_OPTION_THIRTY = true;
	public static final boolean HIGHLIGHT_OPTION_THIRTY_ONE = false;
	public static final boolean HIGHLIGHT_OPTION_THIRTY_TWO = false;
	public static final boolean HIGHLIGHT_OPTION_THIRTY_THREE = false;
	public static final boolean HIGHLIGHT_OPTION_THIRTY_FOUR = false;
	public static final boolean HIGHLIGHT_OPTION_THIRTY_FIVE = false;
	public static final boolean HIGHLIGHT_OPTION_THIRTY_SIX = false;
	public static final boolean HIGHLIGHT_OPTION_THIRTY_SEVEN = true;
	public static final boolean HIGHLIGHT_OPTION_THIRTY_EIGHT = false;
	public static final boolean HIGHLIGHT_OPTION_THIRTY_NINE = true;


	public static final boolean HIGHLIGHT_OPTION_FORTY = false;
	public static final boolean HIGHLIGHT_OPTION_FORTY_ONE = false;
	public static final boolean HIGHLIGHT_OPTION_FORTY_TWO = true;
	public static final boolean HIGHLIGHT_OPTION_FORTY_THREE = false;
	public static final boolean HIGHLIGHT_OPTION_FORTY_FOUR = false;
	public static final boolean HIGHLIGHT_OPTION_FORTY_FIVE = false;
	public static final boolean HIGHLIGHT_OPTION_FORTY_SIX = false;
	public static final boolean HIGHLIGHT_OPTION_FORTY_SEVEN = false;
	public static final boolean HIGHLIGHT_OPTION_FORTY_EIGHT = false;




	/**
	 * Keys for the two keyword lists; each value is one string of ';'-separated words, read back
	 * by the keyword getters below.
	 */
	public static final String VHDL_KEYWORDS_KEY = "vhdl.language.keywords";
	public static final String VHDL_KEYWORDS_2008_KEY = "vhdl.language.keywords2008";
	/**
	 * Default keyword list. It holds every word of DEFAULT_KEYWORDS_2008 plus the 13 VHDL-AMS
	 * words that list lacks: across, break, limit, nature, noise, procedural, quantity, reference,
	 * spectrum, subnature, terminal, through and tolerance.
	 */
	public static final String DEFAULT_KEYWORDS = "abs;access;across;after;alias;all;and;architecture;array;assert;assume;assume_guarantee;attribute;begin;block;body;break;buffer;"
			+ "bus;case;component;configuration;constant;context;cover;default;disconnect;downto;else;"
			+ "elsif;end;entity;exit;fairness;file;for;force;function;generate;generic;group;"
			+ "guarded;if;impure;in;inertial;inout;is;label;library;limit;linkage;literal;loop;map;"
			+ "mod;nand;nature;new;next;noise;nor;not;null;of;on;open;or;"
			+ "others;out;package;parameter;port;postponed;procedural;procedure;process;property;"
			+ "protected;pure;quantity;range;record;reference;register;reject;release;rem;report;"
			+ "restrict;restrict_guarantee;return;rol;ror;select;sequence;severity;signal;shared;sla;sll;spectrum;"
			+ "sra;srl;strong;subnature;subtype;terminal;then;through;to;tolerance;transport;type;"
			+ "unaffected;units;until;use;variable;vmode;vprop;vunit;wait;when;while;with;xnor;xor";

	/**
	 * The last two pieces are "...vmode" and ";vprop...", so here the separator opens the next
	 * piece instead of closing the previous one. Concatenation still gives vmode;vprop, and any
	 * edit must keep exactly one ';' between two words. This list has no trailing ';'.
	 */
	public static final String DEFAULT_KEYWORDS_2008 = "abs;access;after;alias;all;and;architecture;array;assert;assume;assume_guarantee;attribute;begin;block;body;"
			+ "buffer;"
			+ "bus;case;component;configuration;constant;context;cover;default;disconnect;downto;else;"
			+ "elsif;end;entity;exit;fairness;file;for;force;function;generate;generic;group;"
			+ "guarded;if;impure;in;inertial;inout;is;label;library;linkage;literal;map;"
			+ "mod;loop;nand;new;next;nor;not;null;of;on;open;or;out;"
			+ "others;package;parameter;port;postponed;procedure;process;property;"
			+ "protected;pure;range;record;register;reject;release;rem;report;restrict;"
			+ "restrict_guarantee;return;rol;ror;select;sequence;severity;"
			+ "signal;shared;sla;sll;sra;srl;strong;"
			+ "subtype;then;to;transport;type;unaffected;units;until;use;variable;vmode"
			+ ";vprop;vunit;wait;when;while;with;xnor;xor";

	public static final String VHDL_PSL_KEYWORDS_KEY = "vhdl.language.psl.keywords";
	/**
	 * PSL words in mixed case, some ending in '!' or '_' (for example AG, next_e!, until!_).
	 * getPslKeywords splits a stored list of this form without lowercasing, so the case is kept.
	 */
	public static final String PSL_KEYWORDS = "A;AF;AG;AX;abort;always;async_abort;before;before!;before!_;before_;boolean;clock;const;countones;E;EF;EG;EX;ended;"
			+ "endpoint;eventually!;F;fell;forall;G;hdltype;inf;inherit;isunknown;never;"
			+ "next;next!;next_a;next_a!;next_e;next_e!;next_event;next_event!;next_event_a;"
			+ "next_event_a!;next_event_e;next_event_e!;nondet;nondet_vector;onehot;"
			+ "onehot0;prev;rose;stable;sync_abort;U;union;until;until!;until!_;until_;W;within;X;X!";

	public static final String VHDL_ATTRIBUTES_KEY = "vhdl.language.attributes";
	/**
	 * Every entry starts with the VHDL attribute apostrophe, and the string ends with ';'.
	 * String.split drops the empty piece after that final ';', and getAttributesAndKeywords relies
	 * on the trailing ';' to keep the last attribute apart from the first keyword.
	 */
	public static final String DEFAULT_ATTRIBUTES = "'across;'above;'active;'ascending;'base;'behavior;'contribution;'delayed;'dot;'driving;'driving_value;'element;'event;'foreign;'high;'image;" + "'instance_name;'integ;'last_active;'last_event;'ltf;" + "'last_value;'left;'leftof;'length;'low;'path_name;"
			+ "'pos;'pred;'quiet;'ramp;'range;'reference;" + "'reverse_range;'right;'rightof;'simple_name;'slew;"
			+ "'stable;'subtype;'succ;'tolerance;'transaction;'through;" + "'val;'value;'values;'zoh;'ztf;";

	public static final String VHDL_TYPES_KEY = "vhdl.language.types";
	/**
	 * Each piece joined by '+' ends with a ';', so no two words run together. The trailing ';' of
	 * the whole string yields no empty entry, because split drops trailing empty strings.
	 */
	public static final String DEFAULT_TYPES = "bit;bit_vector;boolean;boolean_vector;character;complex;complex_vector;complex_polar;delay_length;domain;domain_type;enumerated;file;file_open_kind;file_open_status;"
			+ "floating_point;integer;integer_vector;line;natural;physical;positive;"
			+ "real;real_vector;records;severity_level;side;signed;small_int;std_logic;std_logic_vector;"
			+ "std_ulogic;std_ulogic_vector;string;tbl_type;text;time;time_vector;unsigned;ux01;ux01z;width;x01;x01z;";

	public static final String DISABLE_TOOL_TIPS_KEY = "editor.disable_tool_tips";
	public static final boolean DISABLE_TOOL_TIPS = false;

	public static final String CA_IGNORE_CASE_KEY = "ca.ignore_case";
	public static final boolean CA_IGNORE_CASE = true;

	public static final String CA_CHARS_TRIGGER_KEY = "ca.chars_trigger";
	public static final String CA_CHARS_TRIGGER = ".,= ,: ";

	public static final String CA_CAMEL_CASE_KEY = "ca.camel_case";
	public static final boolean CA_CAMEL_CASE = true;

	public static final String CA_PREFIX_MATCH_KEY = "ca.prefix_match";
	public static final boolean CA_PREFIX_MATCH = true;

	public static final String CA_INSERT_OPTIONAL_ARGUMENTS_KEY = "ca.insert_optional_arguments";
	public static final boolean CA_INSERT_OPTIONAL_ARGUMENTS = true;

	public static final String CA_MULTI_LINE_NAMED_ARGUMENTS_KEY = "ca.multi_line_named_arguments";
	public static final boolean CA_MULTI_LINE_NAMED_ARGUMENTS = true;

	public static final String CA_MULTI_LINE_ORDERED_ARGUMENTS_KEY = "ca.multi_line_ordered_arguments";
	public static final boolean CA_MULTI_LINE_ORDERED_ARGUMENTS = false;

	/**
	 * Typing switches: each key is followed by a boolean default with the same base name.
	 */
	public static final String TYPING_QUOTE_CASE_KEY = "typing.quote_case";
	public static final boolean TYPING_QUOTE_CASE = true;

	public static final String TYPING_PARAN_CASE_KEY = "typing.paran_case";
	public static final boolean TYPING_PARAN_CASE = true;

	public static final String TYPING_BRACK_CASE_KEY = "typing.brack_case";
	public static final boolean TYPING_BRACK_CASE = true;

	public static final String TYPING_CURLY_CASE_KEY = "typing.curly_case";
	public static final boolean TYPING_CURLY_CASE = true;

	public static final String TYPING_ENCLOSE_QUOTE_CASE_KEY = "typing.enclose.quote_case";
	public static final boolean TYPING_ENCLOSE_QUOTE_CASE = true;

	public static final String TYPING_ENCLOSE_PARAN_CASE_KEY = "typing.enclose.paran_case";
	public static final boolean TYPING_ENCLOSE_PARAN_CASE = true;

	public static final String TYPING_ENCLOSE_BRACK_CASE_KEY = "typing.enclose.brack_case";
	public static final boolean TYPING_ENCLOSE_BRACK_CASE = true;

	public static final String TYPING_ENCLOSE_CURLY_CASE_KEY = "typing.enclose.curly_case";
	public static final boolean TYPING_ENCLOSE_CURLY_CASE = true;

	public static final String TYPING_DOT_DOT_TO_ASSIGN_KEY = "typing.transform_dot_dot_to_assign";
	public static final boolean TYPING_DOT_DOT_TO_ASSIGN = true;

	public static final String TYPING_COMMA_COMMA_TO_ASSIGN_KEY = "typing.transform_comma_comma_to_assign";
	public static final boolean TYPING_COMMA_COMMA_TO_ASSIGN = true;

	public static final String TYPING_SEMICOLON_TO_ASSIGN_KEY = "typing.transform_semicolon_to_assign";
	public static final boolean TYPING_SEMICOLON_TO_ASSIGN = true;
	
	public static final String TYPING_WHITESPACE_KEY = "typing.transform_whitespace";
	public static final boolean TYPING_WHITESPACE = false;

	public static final String TYPING_COMMENTS_CASE_KEY = "typing.comments_case";
	public static final boolean TYPING_COMMENTS_CASE = true;

	public static final String TYPING_PREFS_CHANGED_KEY = "typing.prefs_changed";
	public static final boolean TYPING_PREFS_CHANGED = false;

	/*
	 * Inactive code highlighting
	 */
	public final static String INACTIVE_CODE_HIGHLIGHT_ENABLE_KEY = "inactiveCodeHighlightEnable";
	public final static boolean INACTIVE_CODE_HIGHLIGHT_ENABLE = true;

	public final static String INACTIVE_CODE_HIGHLIGHT_COLOR_KEY = "inactiveCodeHighlightColor";
	public final static RGB INACTIVE_CODE_HIGHLIGHT_COLOR = new RGB(253, 244, 228);
	
	public final static String AUTOINDENT_DISABLED_KEY = "autoindent.disabled";
	public final static boolean AUTOINDENT_DISABLED = false;
	
	/*
	 * Outline preferences
	 */
	public final static String OUTLINE_LEXICAL_SORT_KEY = "outline.lexical_sort";
	/**
	 * The outline keys have no default constants in this class.
	 */
	public final static String OUTLINE_CATEGORY_SORT_KEY = "outline.category_sort";
	public final static String OUTLINE_SHORT_TEXT_KEY = "outline.short_text";
	
	
	/*
	 * Hierarchy view preferences
	 */
	public final static String REFLECTION_TYPEVIEW_SORT_BY_TYPE_KEY = "reflection.typeview.sortbytype";
	
	public final static String MARK_OCCURRENCES_KEY = "markOccurrences";
	
	/**
	 * Read by isPreservePortOrderAndComments and mapped to an external name in
	 * VhdlPreferenceMapper, as are the auto-instance prefix and generate-signals keys below.
	 */
	public final static String CONTENT_ASSIST_PRESERVE_PORT_ORDER_KEY 	= "contentAssist.autoRange.preservePortOrderAndComments";
	public final static boolean CONTENT_ASSIST_PRESERVE_PORT_ORDER 		= true;
	
	public final static String MODULE_AUTOINSTANCE_PREFIX_KEY = "contentAssist.module_autoinstance_prefix";
	public final static String DEFAULT_AUTOINSTANCE_PREFIX = "u_";
	
	public final static String GENERATE_SIGNALS_KEY		= "contentAssist.generateSignals";
	public final static boolean GENERATE_SIGNALS		= true;
	
	/*
	 * Inactive generate branch highlighting
	 */
	public final static String INACTIVE_GENERATE_BRANCH_HIGHLIGHT_ENABLE_KEY = "inactiveGenerateBranchHighlightEnable";
	public final static boolean INACTIVE_GENERATE_BRANCH_HIGHLIGHT_ENABLE 	= true;
	/**
	 * Color key with no RGB default declared beside it, unlike INACTIVE_CODE_HIGHLIGHT_COLOR for
	 * the inactive code color key.
	 */
	public final static String INACTIVE_GENERATE_BRANCH_HIGHLIGHT_COLOR_KEY = "inactiveGenerateBranchHighlightColor";


	/**
	 * Reads from the store the caller passes, not from the plugin store, so the result depends on
	 * which store is given.
	 */
	public static boolean isPreservePortOrderAndComments(IPreferenceStore prefs)
	{
		return prefs.getBoolean(CONTENT_ASSIST_PRESERVE_PORT_ORDER_KEY);
	}
	
	
	/**
	 * The key is a literal with no constant in this class. It must stay equal to the
	 * "ca.insert_named_arguments" entry in VhdlPreferenceMapper, or the two will refer to
	 * different preferences.
	 */
	public static boolean isInsertNamedArguments(IPreferenceStore prefs)
	{
		return prefs.getBoolean("ca.insert_named_arguments");
	}
	
	/**
	 * Uses getDefaultString, so it returns the registered default list and ignores the user's
	 * edits. getKeywords reads the current value instead.
	 */
	public static String[] getDefaultKeywords() {
		String defaultPref = VhdlPlugin.getInstance().getLsPreferenceStore()
				.getDefaultString(VHDL_KEYWORDS_KEY);

		return defaultPref.split(";");
	}
	
	/**
	 * Lowercases the whole stored string before splitting, so "ENTITY;Port" gives ["entity",
	 * "port"]. getKeywords2008 keeps the stored case.
	 */
	public static String[] getKeywords2008Lowercase() {
		String defaultPref = VhdlPlugin.getInstance().getLsPreferenceStore()
				.getString(VHDL_KEYWORDS_2008_KEY);
		
		return defaultPref.toLowerCase().split(";");
	}
	
	/**
	 * Current keyword list with the stored case kept.
	 */
	public static String[] getKeywords() {
		String defaultPref = VhdlPlugin.getInstance().getLsPreferenceStore()
				.getString(VHDL_KEYWORDS_KEY);

		return defaultPref.split(";");
	}
	
	/**
	 * Splits the stored PSL list without lowercasing, so entries such as AG and X! keep their
	 * case.
	 */
	public static String[] getPslKeywords() {
		return VhdlPlugin.getInstance().getLsPreferenceStore().getString(VHDL_PSL_KEYWORDS_KEY).split(";");
	}

	/**
	 * Same as getKeywords2008Lowercase but keeps the stored case.
	 */
	public static String[] getKeywords2008() {
		String defaultPref = VhdlPlugin.getInstance().getLsPreferenceStore()
				.getString(VHDL_KEYWORDS_2008_KEY);

		return defaultPref.split(";");
	}


	/**
	 * Like isPreservePortOrderAndComments, this reads the store the caller passes.
	 */
	public static boolean isGenerateSignals(IPreferenceStore prefs) 
	{
		return prefs.getBoolean(GENERATE_SIGNALS_KEY);
	}

	/*
	 * matching bracket
	 */
	public final static RGB MATCHING_BRACKET_DEFAULT_COLOR = new RGB(210, 210, 210);
	/**
	 * The enable key and color key for bracket matching; MATCHING_BRACKETS_COLOR repeats the value
	 * of MATCHING_BRACKET_DEFAULT_COLOR as a separate object.
	 */
	public final static String MATCHING_BRACKETS_ENABLE_KEY = "matchingBracketsVhdlEnable";
	public final static boolean MATCHING_BRACKETS_ENABLE = true;
	public final static String MATCHING_BRACKETS_COLOR_KEY = "matchingBracketsVhdlColor";
	public final static RGB MATCHING_BRACKETS_COLOR = new RGB(210, 210, 210);

	public final static String DISABLE_COMPARE_VIEWER_KEY = "disable.compareviewer";
	public final static int COMPARE_VIEWER_LIMIT = 100000;
	
	public static final String CODE_FOLDING_KEY = "editor.codeFolding";
	public static final boolean CODE_FOLDING_ENABLED = true;
	public static final String NUMBER_OF_LINES_KEY = "editor.numberOfLines";
	public static final int NUMBER_OF_LINES_LIMIT = 10000;


	public static final String MANUAL_CODE_FOLDING_KEY = "editor.manualCodeFolding";
	public static final boolean MANUAL_CODE_FOLDING_ENABLED = true;

	
	/**
	 * Reads the int stored under DISABLE_COMPARE_VIEWER_KEY. IPreferenceStore.getInt returns 0
	 * when the key has neither a value nor a default.
	 */
	public static int getCompareViewerLimit() {
		IPreferenceStore prefs = VhdlPlugin.getInstance().getLsPreferenceStore();
		return prefs.getInt(DISABLE_COMPARE_VIEWER_KEY);
	}
	
	/**
	 * Returns false when the key has neither a value nor a default, the IPreferenceStore boolean
	 * fallback.
	 */
	public static boolean isCodeFoldingEnabled() {
		IPreferenceStore prefs = VhdlPlugin.getInstance().getLsPreferenceStore();
		return prefs.getBoolean(CODE_FOLDING_KEY);
	}
	
	/**
	 * Returns the int stored under NUMBER_OF_LINES_KEY, or 0 if the key has neither a value nor a
	 * default.
	 */
	public static int getNumberOfLinesLimit() {
		IPreferenceStore prefs = VhdlPlugin.getInstance().getLsPreferenceStore();
		return prefs.getInt(NUMBER_OF_LINES_KEY);
	}
	
	public static boolean isManualCodeFolding() {
		IPreferenceStore prefs = VhdlPlugin.getInstance().getLsPreferenceStore();
		return prefs.getBoolean(MANUAL_CODE_FOLDING_KEY);
	}
	
	/**
	 * Current keywords, lowercased before the split; "Entity;PORT;" gives ["entity", "port"].
	 */
	public static String[] getKeywordsLowercase() {
		String defaultPref = VhdlPlugin.getInstance().getLsPreferenceStore()
				.getString(VHDL_KEYWORDS_KEY);

		return defaultPref.toLowerCase().split(";");
	}
	
	/**
	 * Stores the array through join, so {"abs", "access"} is saved as "abs;access;" and
	 * getKeywords reads it back as the same two words. A word that contains ';' would come back as
	 * two words.
	 */
	public static void setKeywords(String[] keywords) {
		VhdlPlugin.getInstance().getLsPreferenceStore()
				.setValue(VHDL_KEYWORDS_KEY, join(keywords));
	}
	
	/**
	 * Appends ';' after every element, the last one included. An empty array gives an empty
	 * string, and a null array throws NullPointerException at array.length.
	 */
	private static String join(String[] array) {
		StringBuilder result = new StringBuilder();
		for(int i=0; i < array.length; i++) {
			result.append(array[i]);
			result.append(";");
		}
		return result.toString();
	}
	
	/**
	 * Concatenates the raw attribute string and keyword string before a single split, so the
	 * attribute string must end with ';', as join output and DEFAULT_ATTRIBUTES do. For example
	 * "...'ztf;" followed by "abs;access" splits into 'ztf, abs and access, but without that final
	 * ';' the two would merge into the single word 'ztfabs. Case is kept, and attributes come
	 * first in the result.
	 */
	public static String[] getAttributesAndKeywords() {
		StringBuilder sb = new StringBuilder();
		sb.append(VhdlPlugin.getInstance().getLsPreferenceStore().getString(VHDL_ATTRIBUTES_KEY));
		sb.append(VhdlPlugin.getInstance().getLsPreferenceStore().getString(VHDL_KEYWORDS_KEY));
		
		return sb.toString().split(";");
	}

	/**
	 * Reads the flag that setSortByType writes; if the key has neither a value nor a default, the
	 * result is false.
	 */
	public static boolean isReflectionSortByType() {
		IPreferenceStore prefs = VhdlPlugin.getInstance().getLsPreferenceStore();
		return prefs.getBoolean(REFLECTION_TYPEVIEW_SORT_BY_TYPE_KEY);
	}
	
	public static void setSortByType(boolean sortByType) {
		IPreferenceStore prefs = VhdlPlugin.getInstance().getLsPreferenceStore();
		prefs.setValue(REFLECTION_TYPEVIEW_SORT_BY_TYPE_KEY, sortByType);
	}
	
	/**
	 * Current attribute list with the stored case kept.
	 */
	public static String[] getAttributes() {
		return VhdlPlugin.getInstance().getLsPreferenceStore().getString(VHDL_ATTRIBUTES_KEY).split(";");
	}
	
	/**
	 * Registered default attribute list, not the user's current value.
	 */
	public static String[] getDefaultAttributes() {
		return VhdlPlugin.getInstance().getLsPreferenceStore().getDefaultString(VHDL_ATTRIBUTES_KEY).split(";");
	}
	
	/**
	 * Writes the same join format as setKeywords, with a ';' after each attribute.
	 */
	public static void setAttributes(String[] attribs) {
	    VhdlPlugin.getInstance().getLsPreferenceStore()
				.setValue(VHDL_ATTRIBUTES_KEY, join(attribs));
	}
	
	/**
	 * Current types list with the stored case kept.
	 */
	public static String[] getTypes() {
		return VhdlPlugin.getInstance().getLsPreferenceStore().getString(VHDL_TYPES_KEY).split(";");
	}
	
	/**
	 * Registered default types list, not the user's current value.
	 */
	public static String[] getDefaultTypes() {
		return VhdlPlugin.getInstance().getLsPreferenceStore().getDefaultString(VHDL_TYPES_KEY).split(";");
	}
	
	/**
	 * Writes the types list in the join format.
	 */
	public static void setTypes(String[] attribs) {
	    VhdlPlugin.getInstance().getLsPreferenceStore()
				.setValue(VHDL_TYPES_KEY, join(attribs));
	}
	
	/**
	 * Lowercases before splitting, so a stored 'EVENT becomes 'event.
	 */
	public static String[] getAttributesLowercase() {
		return VhdlPlugin.getInstance().getLsPreferenceStore().getString(VHDL_ATTRIBUTES_KEY)
				.toLowerCase().split(";");
	}
	
	
	/**
	 * Lowercases before splitting, so a stored STD_LOGIC becomes std_logic.
	 */
	public static String[] getTypesLowercase() {
		return VhdlPlugin.getInstance().getLsPreferenceStore().getString(VHDL_TYPES_KEY)
				.toLowerCase().split(";");
	}

}
