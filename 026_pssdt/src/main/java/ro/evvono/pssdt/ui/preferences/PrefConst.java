/*
 * Defines the editor's preference keys, their default values and static accessors that read or
 * write them in the plugin's preference store. Each setting is a string key under which the store
 * saves the user's value, usually paired with a constant holding its default. Highlight categories
 * get one key plus three defaults: a colour, a bold flag and an italic flag. Most accessors fetch
 * PSSPlugin.getDefault().getPreferenceStore() on every call, so they return the current stored
 * value and cache nothing. Keyword and type lists are kept as one string of ';'-terminated items,
 * built by getStringPreference and read back with String.split.
 */
package ro.evvono.pssdt.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.pssdt.core.PSSPlugin;

/**
 * This class contains the preference constants for the PSSPlugin class.
 */
public class PrefConst
{
  /**
   * Written after every list item by getStringPreference. The readers below split on a literal ";"
   * rather than on this constant, so both must stay the same character or a written list will not
   * read back into the same items.
   */
  public static final String PREFERENCE_DELIMITER = ";";
  /**
   * Line-comment marker, held as a plain string.
   */
  public static final String C_COMMENT = "//";

//
// PSS
//

	/* perform semantic-driven highlighting*/
	public static final String SEMANTIC_HIGHLIGHT                   = "highlight.semantic";
	/**
	 * Default for SEMANTIC_HIGHLIGHT: semantic-driven highlighting is on unless the user switches
	 * it off.
	 */
	public static final boolean SEMANTIC_HIGHLIGHT_VALUE = true;
 
	/**
	 * The key string, not the constant name, is what the store saves under. Changing the text
	 * would leave values already saved by users under the old key, where nothing reads them.
	 */
	public static final String X_TEMPLATE_IDENTIFIER               = "highlight.x_template_id";
	/**
	 * Default for X_TEMPLATE_IDENTIFIER: off.
	 */
	public static final boolean X_TEMPLATE_IDENTIFIER_VALUE = false;

	/* highlight.*/
	public static final String DEFAULT                       = "highlight.default";
	/**
	 * Each highlight key names one style category, and its defaults follow the NAME_COLOR,
	 * NAME_BOLD, NAME_ITALIC pattern below. For example, COMMENT pairs with grey (128,128,128),
	 * not bold and italic.
	 */
	public static final String COMMENT                       = "highlight.comment";
	public static final String COMMENT_TASK                  = "highlight.comment_task";
	
	public static final String JAVADOC_TAGS                  = "highlight.javadoc_tags";
	
  public static final String COMMENT_PRAGMA                = "highlight.comment_pragma";
  
  public static final String COMMENT_HYPERLINK             = "highlight.comment_hyperlink";
	public static final String TEMPLATE_ID                   = "highlight.template_id";
	public static final String KEYWORD                       = "highlight.keyword";
  /**
   * Category for the built-in type names of DEFAULT_PSS_TYPES. Its defaults are blue (0,100,179),
   * bold and not italic.
   */
  public static final String TYPES                         = "highlight.types";
	public static final String NUMBER                        = "highlight.number";
	public static final String STRING                        = "highlight.string";
	public static final String ESCAPED_ID                    = "highlight.escaped_id";
	public static final String LABEL                         = "highlight.label";
	public static final String PREPROC                       = "highlight.preproc";
	public static final String SEMANTIC_METHOD               = "highlight.semantic_method";
	public static final String SEMANTIC_FIELD                = "highlight.semantic_field";
	/**
	 * The stored key ends in "semantic_instances" while the constant name is singular. The string
	 * must stay as written for saved values to be found.
	 */
	public static final String SEMANTIC_INSTANCE             = "highlight.semantic_instances";
	public static final String SEMANTIC_PORT                 = "highlight.semantic_port";
	public static final String SEMANTIC_OUT_PORT             = "highlight.semantic_out_port";
	public static final String SEMANTIC_ACTION_HANDLE        = "highlight.semantic_action_handle";
	public static final String SEMANTIC_ACTION               = "highlight.semantic_action";
	public static final String SEMANTIC_POOL_OF_FLOW         = "highlight.semantic_pool_of_flow";
	public static final String SEMANTIC_POOL_OF_RESOURCE     = "highlight.semantic_pool_of_resource";
	public static final String SEMANTIC_SHARE                = "highlight.semantic_share";
  public static final String SEMANTIC_LOCK                 = "highlight.semantic_lock";
	public static final String SEMANTIC_VARIABLE             = "highlight.semantic_variable";
	public static final String SEMANTIC_SYMBOL               = "highlight.semantic_symbol";
	public static final String SEMANTIC_COMPONENT            = "highlight.semantic_component";
	public static final String SEMANTIC_CONSTANT             = "highlight.semantic_constant";
	public static final String SEMANTIC_ARGUMENT             = "highlight.semantic_argument";
	public static final String SEMANTIC_ENUM_ITEM            = "highlight.semantic_enum_item";
	public static final String SEMANTIC_STATIC_CONST         = "highlight.semantic_static_const";

	/* highlight colors.*/
	public static final RGB DEFAULT_COLOR                = new RGB (0, 0, 0);
	/**
	 * Each colour is an SWT RGB whose components must lie in 0..255; the RGB constructor rejects
	 * anything outside that range with an IllegalArgumentException.
	 */
	public static final RGB COMMENT_COLOR                = new RGB (128, 128, 128);
	public static final RGB COMMENT_TASK_COLOR           = new RGB (100, 100, 156);
	public static final RGB COMMENT_PRAGMA_COLOR         = new RGB (100, 100, 156);
	public static final RGB JAVADOC_TAGS_COLOR           = new RGB (100, 100, 156);
	public static final RGB COMMENT_HYPERLINK_COLOR      = new RGB (50, 50, 156);
	/**
	 * Written in hex: 0x5F, 0x24, 0x84 are 95, 36, 132 in decimal. The same applies to LABEL_COLOR
	 * below, whose 0x4D components are 77 each.
	 */
	public static final RGB ATTRIBUTES_COLOR             = new RGB (0x5F, 0x24, 0x84);
	public static final RGB KEYWORD_COLOR                = new RGB (139, 0, 0);
	public static final RGB TYPES_COLOR                  = new RGB (0, 100, 179);
	public static final RGB NUMBER_COLOR                 = new RGB (0, 0, 255);
	public static final RGB STRING_COLOR                 = new RGB (204, 0, 204);
	public static final RGB ESCAPED_ID_COLOR             = new RGB (0, 153, 0);
	public static final RGB PREPROC_COLOR                = new RGB (0, 0, 0);
	public static final RGB PREFIX_COLOR                 = new RGB (255, 0, 0);
	public static final RGB LABEL_COLOR                  = new RGB (0x4D, 0x4D, 0x4D);
	public static final RGB END_LABEL_COLOR              = new RGB (128, 128, 128);
	public static final RGB SEMANTIC_METHOD_COLOR        = new RGB (255, 102, 0);
	/**
	 * Same black as DEFAULT_COLOR, and SEMANTIC_FIELD is neither bold nor italic by default, so
	 * fields look like plain text until the user changes their style.
	 */
	public static final RGB SEMANTIC_FIELD_COLOR         = new RGB (0, 0, 0);
	public static final RGB SEMANTIC_INSTANCE_COLOR      = new RGB (0, 53, 95);
	public static final RGB SEMANTIC_PORT_COLOR          = new RGB (82, 102, 22);
	/**
	 * Same colour as SEMANTIC_PORT_COLOR. By default the two differ only in slant, since
	 * SEMANTIC_PORT_ITALIC is true and SEMANTIC_OUT_PORT_ITALIC is false.
	 */
	public static final RGB SEMANTIC_OUT_PORT_COLOR      = new RGB (82, 102, 22);
	public static final RGB SEMANTIC_ACTION_HANDLE_COLOR = new RGB (0, 153, 153);
	public static final RGB SEMANTIC_ACTION_COLOR        = new RGB (0, 153, 153);
	public static final RGB SEMANTIC_POOL_OF_FLOW_COLOR  = new RGB (82, 102, 22);
	public static final RGB SEMANTIC_POOL_OF_RESOURCE_COLOR = new RGB (96, 153, 62);
	public static final RGB SEMANTIC_SHARE_COLOR         = new RGB (96, 153, 62);
	public static final RGB SEMANTIC_LOCK_COLOR          = new RGB (96, 153, 62);
	public static final RGB SEMANTIC_VARIABLE_COLOR      = new RGB (106, 62, 62);
	public static final RGB SEMANTIC_SYMBOL_COLOR        = new RGB (0, 153, 153);
	public static final RGB SEMANTIC_COMPONENT_COLOR     = new RGB (0, 53, 95);
	/**
	 * Black like the default text. Constants, enum items and static constants are told apart from
	 * it only by their bold flags (all true) and, for static constants, by italic as well.
	 */
	public static final RGB SEMANTIC_CONSTANT_COLOR      = new RGB (0, 0, 0);
	public static final RGB SEMANTIC_ARGUMENT_COLOR      = new RGB (106, 62, 62);
	public static final RGB SEMANTIC_ENUM_ITEM_COLOR     = new RGB (0, 0, 0);
	public static final RGB SEMANTIC_STATIC_CONST_COLOR  = new RGB (0, 0, 0);



	/* highlight style.*/
	public static final boolean DEFAULT_BOLD              = false;
	/**
	 * Bold defaults, one per category, read together with the colour and italic constants of the
	 * same name.
	 */
	public static final boolean COMMENT_BOLD              = false;
	public static final boolean COMMENT_TASK_BOLD         = true;
	public static final boolean COMMENT_PRAGMA_BOLD       = true;
	public static final boolean JAVADOC_TAGS_BOLD         = true;
	public static final boolean COMMENT_HYPERLINK_BOLD    = false;
	public static final boolean ATTRIBUTES_BOLD           = false;
	public static final boolean KEYWORD_BOLD              = true;
	public static final boolean TYPES_BOLD                = true;
	public static final boolean ESCAPED_ID_BOLD           = false;
	public static final boolean NUMBER_BOLD               = false;
	public static final boolean STRING_BOLD               = false;
	public static final boolean PREPROC_BOLD              = true;
	public static final boolean PREFIX_BOLD               = false;
	public static final boolean LABEL_BOLD                = true;
	public static final boolean END_LABEL_BOLD            = false;
	public static final boolean SEMANTIC_METHOD_BOLD      = false;
	public static final boolean SEMANTIC_FIELD_BOLD       = false;
	public static final boolean SEMANTIC_INSTANCE_BOLD     = false;
	public static final boolean SEMANTIC_PORT_BOLD        = false;
	public static final boolean SEMANTIC_OUT_PORT_BOLD    = false;
	public static final boolean SEMANTIC_ACTION_HANDLE_BOLD = false;
	public static final boolean SEMANTIC_ACTION_BOLD      = true;
	public static final boolean SEMANTIC_POOL_OF_FLOW_BOLD  = true;
	public static final boolean SEMANTIC_POOL_OF_RESOURCE_BOLD = true;
	public static final boolean SEMANTIC_SHARE_BOLD       = false;
	public static final boolean SEMANTIC_LOCK_BOLD        = false;
	public static final boolean SEMANTIC_VARIABLE_BOLD    = false;
	public static final boolean SEMANTIC_SYMBOL_BOLD      = false;
	public static final boolean SEMANTIC_COMPONENT_BOLD   = true;
	public static final boolean SEMANTIC_CONSTANT_BOLD    = true;
	public static final boolean SEMANTIC_ARGUMENT_BOLD    = false;
	public static final boolean SEMANTIC_ENUM_ITEM_BOLD   = true;
	public static final boolean SEMANTIC_STATIC_CONST_BOLD = true;

	/**
	 * Italic defaults. Combined with the bold flags, a category can be both bold and italic, as
	 * SEMANTIC_STATIC_CONST is, or italic only, as SEMANTIC_LOCK and COMMENT are.
	 */
	public static final boolean DEFAULT_ITALIC              = false;
	public static final boolean COMMENT_ITALIC              = true;
	public static final boolean COMMENT_TASK_ITALIC         = false;
	public static final boolean COMMENT_PRAGMA_ITALIC       = false;
	public static final boolean JAVADOC_TAGS_ITALIC         = false;
	public static final boolean COMMENT_HYPERLINK_ITALIC    = true;
	public static final boolean ATTRIBUTES_ITALIC           = false;
	public static final boolean KEYWORD_ITALIC              = false;
	public static final boolean TYPES_ITALIC                = false;
	public static final boolean NUMBER_ITALIC               = false;
	public static final boolean STRING_ITALIC               = false;
	public static final boolean ESCAPED_ID_ITALIC           = false;
	public static final boolean PREPROC_ITALIC              = false;
	public static final boolean PREFIX_ITALIC               = true;
	public static final boolean LABEL_ITALIC                = false;
	public static final boolean END_LABEL_ITALIC            = true;
	public static final boolean SEMANTIC_METHOD_ITALIC      = false;
	public static final boolean SEMANTIC_FIELD_ITALIC       = false;
	public static final boolean SEMANTIC_INSTANCE_ITALIC     = false;
	public static final boolean SEMANTIC_PORT_ITALIC        = true;
	public static final boolean SEMANTIC_OUT_PORT_ITALIC    = false;
	public static final boolean SEMANTIC_ACTION_HANDLE_ITALIC = false;
	public static final boolean SEMANTIC_ACTION_ITALIC      = false;
	public static final boolean SEMANTIC_POOL_OF_FLOW_ITALIC  = false;
	public static final boolean SEMANTIC_POOL_OF_RESOURCE_ITALIC = false;
	public static final boolean SEMANTIC_SHARE_ITALIC       = false;
	public static final boolean SEMANTIC_LOCK_ITALIC        = true;
	public static final boolean SEMANTIC_VARIABLE_ITALIC    = false;
	public static final boolean SEMANTIC_SYMBOL_ITALIC      = false;
	public static final boolean SEMANTIC_COMPONENT_ITALIC   = false;
	public static final boolean SEMANTIC_CONSTANT_ITALIC    = false;
	public static final boolean SEMANTIC_ARGUMENT_ITALIC    = false;
	public static final boolean SEMANTIC_ENUM_ITEM_ITALIC   = false;
	public static final boolean SEMANTIC_STATIC_CONST_ITALIC = true;

	////////////////////////////////////////////////////////////////////////////
	/* keywords.*/
	public static final String PSS_KEYWORDS                = "pss.language.keywords";
	
	/** Items in this string are separated by ';' */
	public static final String DEFAULT_PSS_KEYWORDS        = "abstract"
		+ ";action" + ";activity" + ";as" + ";assert" + ";before" + ";bind" + ";bins" + ";body" + ";buffer"
		+ ";class" + ";compile" + ";component" + ";const" + ";constraint" + ";covergroup" + ";coverpoint" 
		+ ";cross" + ";declaration" + ";default" + ";disable" + ";dist" + ";do" + ";dynamic" 
		+ ";else" + ";enum" + ";exec" + ";export" + ";extend" + ";false" + ";file" + ";forall" + ";foreach" + ";function"
		+ ";has" + ";header" + ";if" + ";iff" + ";ignore_bins" + ";illegal_bins" + ";import" + ";in" + ";init" + ";init_up" + ";init_down" + ";inout" + ";input" + ";instance"
		+ ";lock" 
		+ ";match" + ";memory"
		+ ";null" 
		+ ";option" + ";output" + ";override"
		+ ";package" + ";parallel" + ";pool" + ";post_solve" + ";post_activity" + ";pre_solve" + ";private" + ";protected" + ";public"
		+ ";rand" + ";randomize" + ";ref" + ";repeat" + ";replicate" + ";resource" + ";return" + ";run_end" + ";run_start"
		+ ";schedule" + ";select" + ";sequence" + ";share" + ";soft" + ";solve" + ";state" + ";static" + ";stream" + ";struct" + ";super" + ";symbol"
		+ ";target" + ";true" + ";type" + ";type_option" + ";typedef"
		+ ";unique" 
		+ ";while" + ";with"
		+ ";break" + ";continue"
		+ ";list" + ";array" + ";map" + ";set"
		+ ";pure" + ";join_branch" + ";join_select" + ";join_first" + ";join_none"
		+";";
	
	/* types.*/
	public static final String PSS_TYPES                   = "pss.language.types";
	/**
	 * Uses the same ';'-terminated layout as the keyword list. There is no leading ';' because
	 * split keeps a leading empty item. The trailing ';' is dropped by split, so this default
	 * yields eight names, bit through void.
	 */
	public static final String DEFAULT_PSS_TYPES           = "bit;bool" + ";chandle"
	                                                       + ";int;float32" + ";float64" + ";string" + ";void" + ";"; 

	/** No name-check keywords are defined. */
	public static String[] getNamecheckKeywords() { return new String[] {}; }


	/* managing tool tips*/
	public static final String DISABLE_TOOL_TIPS              = "editor.disable_tool_tips";
	/**
	 * The key disables tool tips, so the false default leaves them shown.
	 */
	public static final boolean DISABLE_TOOL_TIPS_VALUE         = false;

//
// Content assist.
//
	public static final String CONTENTASSIST_PREF_IGNORE_CASE        = "ca.ignore_case";
	/**
	 * Content assist matches without regard to case by default.
	 */
	public static final boolean CONTENTASSIST_PREF_IGNORE_CASE_VAL    = true;
	public static final String CONTENTASSIST_PREF_CHARS_TRIGGER      = "ca.chars_trigger";
	/**
	 * Kept as one string and returned unchanged through the store; nothing in this class splits or
	 * interprets it.
	 */
	public static final String CONTENTASSIST_PREF_CHARS_TRIGGER_VAL   = ".,= ,::";
	public static final String CONTENTASSIST_PREF_CAMEL_CASE         = "ca.camel_case";
	/**
	 * Camel-case and prefix matching are separate boolean keys, and both default to true.
	 */
	public static final boolean CONTENTASSIST_PREF_CAMEL_CASE_VAL     = true;
	public static final String CONTENTASSIST_PREF_PREFIX_MATCH       = "ca.prefix_match";
	public static final boolean CONTENTASSIST_PREF_PREFIX_MATCH_VAL   = true;

//
// Automatic typing.
//

	/* typing configuration.*/
	public static final String TYPING_PREF_QUOTE_CASE                 = "typing.quote_case";
	/**
	 * Each automatic-typing key is an independent boolean, and all four default to true.
	 */
	public static final boolean TYPING_PREF_QUOTE_CASE_VAL            = true;
	public static final String TYPING_PREF_PARAN_CASE                 = "typing.paran_case";
	public static final boolean TYPING_PREF_PARAN_CASE_VAL            = true;
	public static final String TYPING_PREF_BRACK_CASE                 = "typing.brack_case";
	public static final boolean TYPING_PREF_BRACK_CASE_VAL            = true;
	public static final String TYPING_PREF_CURLY_CASE                 = "typing.curly_case";
	public static final boolean TYPING_PREF_CURLY_CASE_VAL            = true;

	/* typing enclosing configuration.*/
	public static final String TYPING_ENCLOSE_PREF_QUOTE_CASE        = "typing.enclose.quote_case";
	/**
	 * The enclosing switches are separate keys from the plain typing ones above, so each can be
	 * turned off alone. All four default to true.
	 */
	public static final boolean TYPING_ENCLOSE_PREF_QUOTE_CASE_VAL    = true;
	public static final String TYPING_ENCLOSE_PREF_PARAN_CASE        = "typing.enclose.paran_case";
	public static final boolean TYPING_ENCLOSE_PREF_PARAN_CASE_VAL    = true;
	public static final String TYPING_ENCLOSE_PREF_BRACK_CASE        = "typing.enclose.brack_case";
	public static final boolean TYPING_ENCLOSE_PREF_BRACK_CASE_VAL    = true;
	public static final String TYPING_ENCLOSE_PREF_CURLY_CASE        = "typing.enclose.curly_case";
	public static final boolean TYPING_ENCLOSE_PREF_CURLY_CASE_VAL    = true;


	/* typing transform configuration.*/
	public static final String TYPING_TRANSFORM_DOT_DOT_TO_ASSIGN        = "typing.transform_dot_dot_to_assign";
	/**
	 * The transform switches default to false, so these rewrites stay off until the user enables
	 * them.
	 */
	public static final boolean TYPING_TRANSFORM_DOT_DOT_TO_ASSIGN_VAL    = false;
	public static final String TYPING_TRANSFORM_COMMA_COMMA_TO_ASSIGN        = "typing.transform_comma_comma_to_assign";
	public static final boolean TYPING_TRANSFORM_COMMA_COMMA_TO_ASSIGN_VAL    = false;
	public static final String TYPING_TRANSFORM_SEMICOLON_TO_ASSIGN        = "typing.transform_semicolon_to_assign";
	public static final boolean TYPING_TRANSFORM_SEMICOLON_TO_ASSIGN_VAL    = false;
	public static final String TYPING_TRANSFORM_WHITESPACE        = "typing.transform_whitespace";
	public static final boolean TYPING_TRANSFORM_WHITESPACE_VAL    = false;


	/* comments configuration.*/
	public static final String TYPING_PREF_COMMENTS_CASE              = "typing.comments_case";
	/**
	 * Default true for the comments typing switch.
	 */
	public static final boolean TYPING_PREF_COMMENTS_CASE_VAL         = true;

	public static final String TYPING_PREF_CHANGED                = "typing.prefs_changed";
	public static final boolean TYPING_PREF_CHANGED_VAL           = false;

//
// Inactive code highlight.
//

	/**
	 * Enable / Disable inactive code highlight.
	 */
	public static final String INACTIVE_CODE_HIGHLIGHT_ENABLE      = "inactiveCodeHighlightEnable";
	/**
	 * These keys have no dotted prefix. They are matched exactly as written, so they must not be
	 * renamed to fit the other keys.
	 */
	public static final boolean INACTIVE_CODE_HIGHLIGHT_ENABLE_VAL   = true;

	/** The color used for highlighting inactive code. */
	public static final String INACTIVE_CODE_HIGHLIGHT_COLOR         = "inactiveCodeHighlightColor";
	/**
	 * Light grey (210,210,210), the same value used for matching-bracket highlighting below.
	 */
	public static final RGB INACTIVE_CODE_HIGHLIGHT_COLOR_VAL        = new RGB (210, 210, 210);

//
// Auto indent.
//
	/** Disables auto indent. */
	public static final String DISABLE_AUTO_INDENT         = "autoindent.disabled";
	/**
	 * The key disables auto indent, so the false default keeps auto indent active.
	 */
	public static final boolean DISABLE_AUTO_INDENT_VAL    = false;

//
// Outline
//

	public static final String OUTLINE_LEXICAL_SORT      = "outline.lexical_sort";
	/**
	 * The outline keys have no default constants in this class. Unless a default is registered for
	 * them, IPreferenceStore.getBoolean reports false for a key with no stored or default value.
	 */
	public static final String OUTLINE_CATEGORY_SORT     = "outline.category_sort";
	public static final String OUTLINE_LIMIT_TEXT_LENGTH = "outline.short_text";
	/**
	 * Read and written by reflectionGetTypeViewSortByType and reflectionSetTypeViewSortByType
	 * below.
	 */
	public static final String RF_TYPE_VIEW_SORT_BY_TYPE = "reflection.typeview.sortbytype";

	////////////////////////////////////////////////////////////////////////////
	/* miscellaneous options.*/

	// jump to definition
	/// must skip function prototypes or not
	public static final String JUMP_TO_FUNCTION_DEFINITION = "editor.jump_to_function_definition";
	/**
	 * Reads the key at call time. No default constant is declared for it here, so a store without
	 * a stored or registered value for this key returns false.
	 */
	public static boolean getJumpToDefinitionFunctionLayerAndSkipPrototype (){
		return PSSPlugin.getDefault().getPreferenceStore().getBoolean(JUMP_TO_FUNCTION_DEFINITION);
	}

	/** Mark occurrences */
	public static final String EDITOR_MARK_OCCURRENCES         = "markOccurrences";

	/** Content assist / preserve port order and comments */
	public static final String CONTENTASSIST_AUTOINSTANCE_PRESERVE_PORT_ORDER_AND_COMMENTS     = "contentAssist.autoRange.preservePortOrderAndComments";
	/**
	 * Default: preserve the existing port order and comments.
	 */
	public static final boolean CONTENTASSIST_AUTOINSTANCE_PRESERVE_PORT_ORDER_AND_COMMENTS_VAL = true;
	/**
	 * Takes the store as an argument, so it consults whatever store the caller passes rather than
	 * the plugin's own store.
	 */
	public static boolean preservePortOrderAndComments(IPreferenceStore store){
		return store.getBoolean(CONTENTASSIST_AUTOINSTANCE_PRESERVE_PORT_ORDER_AND_COMMENTS);
	}

	/* Content assist / autoinstance prefix.*/
	public static final String CONTENTASSIST_AUTOINSTANCE_PREFIX             = "contentAssist.module_autoinstance_prefix";
	/**
	 * Default prefix for automatically generated instance names.
	 */
	public static final String CONTENTASSIST_AUTOINSTANCE_PREFIX_VALUE       = "u_";

	/* Content assist / autoinstance generate signals.*/
	public static final String CONTENTASSIST_AUTOINSTANCE_GENERATE_SIGNALS         = "contentAssist.generateSignals";
	public static final boolean CONTENTASSIST_AUTOINSTANCE_GENERATE_SIGNALS_VAL     = true;
	/**
	 * Like preservePortOrderAndComments, this reads from the store the caller supplies.
	 */
	public static boolean isGenerateSignalsEnabled(IPreferenceStore store){
		return store.getBoolean(CONTENTASSIST_AUTOINSTANCE_GENERATE_SIGNALS);
	}

	public final static String MATCHING_BRACKETS_HIGHLIGHT_ENABLE = "matchingBracketsPSSEnable";
	/**
	 * Matching-bracket highlighting is on by default.
	 */
	public final static boolean MATCHING_BRACKETS_HIGHLIGHT_ENABLE_VAL = true;
	public final static String MATCHING_BRACKETS_HIGHLIGHT_COLOR = "matchingBracketsPSSColor";
	/**
	 * Same light grey as the inactive-code highlight.
	 */
	public final static RGB MATCHING_BRACKETS_HIGHLIGHT_COLOR_VAL = new RGB (210, 210, 210);

	//
	// Compare dialog.
	//

	public static final String COMPARE_VIEWER_MAX_LINES = "disable.compareviewer";
	/**
	 * Default line limit for the compare viewer, read back with getInt by
	 * getCompareViewerMaxLines.
	 */
	public static final int COMPARE_VIEWER_MAX_LINES_VALUE = 100000;
	
	//
	// Code folding.
	//

	public static final String EDITOR_CODE_FOLDING = "editor.codeFolding";
	/**
	 * Automatic code folding is on by default.
	 */
	public static final boolean EDITOR_CODE_FOLDING_VAL = true;

	public static final String EDITOR_CODE_FOLDING_NOF_LINES = "editor.numberOfLines";
	/**
	 * Default line count for folding, read back by getCodeFoldingNofLines.
	 */
	public static final int EDITOR_CODE_FOLDING_NOF_LINES_VAL = 10000;

	public static final String EDITOR_MANUAL_CODE_FOLDING = "editor.manualCodeFolding";
	/**
	 * Manual code folding is on by default and has its own key, separate from EDITOR_CODE_FOLDING.
	 */
	public static final boolean EDITOR_MANUAL_CODE_FOLDING_VAL = true;

	/**
	 * Return the maximum limit for a document to be compared.
	 */
	public static int getCompareViewerMaxLines() {
		// IPreferenceStore.getInt returns 0 when the key has neither a stored nor a default value,
		// or when the value cannot be parsed as an integer. A caller using this as a limit then
		// sees 0.
		return PSSPlugin.getDefault().getPreferenceStore ().getInt( COMPARE_VIEWER_MAX_LINES );
	}

	public static boolean isCodeFoldingEnabled() {
		// Reads the current stored value on each call. It returns false if no value or default
		// exists for the key.
		return PSSPlugin.getDefault().getPreferenceStore ().getBoolean( EDITOR_CODE_FOLDING );
	}

	public static int getCodeFoldingNofLines() {
		// Returns the folding line count as an int. It falls back to 0 under the same conditions
		// as getCompareViewerMaxLines.
		return PSSPlugin.getDefault().getPreferenceStore ().getInt( EDITOR_CODE_FOLDING_NOF_LINES );
	}

	public static boolean isManualCodeFoldingEnabled() {
		// Independent of isCodeFoldingEnabled: each reads its own key, so callers that need both
		// must check both.
		return PSSPlugin.getDefault().getPreferenceStore ().getBoolean( EDITOR_MANUAL_CODE_FOLDING );
	}

	public static String[] getPSSKeywords() {
	  // split(";") drops trailing empty strings, so a stored "a;b;" gives {"a","b"}. An empty
	  // stored string gives a one-element array holding "", not an empty array. An empty item in
	  // the middle, as in "a;;b;", is kept.
	  return PSSPlugin.getDefault().getPreferenceStore().getString(PSS_KEYWORDS).split(";");
	}

  public static String[] getDefaultPSSKeywords() {
    // Reads the default registered for the key rather than the user's current value. This lets a
    // caller offer the original list after the user has edited it.
    return PSSPlugin.getDefault().getPreferenceStore().getDefaultString(PSS_KEYWORDS).split(";");
  }

	/**
	 * Stores the items in the same ';'-terminated form that getPSSKeywords splits. An item that
	 * itself contains ';' comes back as two items, and an empty last item disappears on read.
	 */
	public static void setPSSKeywords(String[] elements) {
	  PSSPlugin.getDefault().getPreferenceStore().
	    setValue(PSS_KEYWORDS, getStringPreference(elements));
	}

	/**
	 * Appends the delimiter after every element, including the last: {"bit","int"} becomes
	 * "bit;int;". An empty array becomes "". A null array throws NullPointerException at
	 * elements.length, and a null element is appended as the text "null".
	 */
	private static String getStringPreference(String[] elements) {
	  StringBuilder buffer = new StringBuilder();
	  for (int i = 0; i < elements.length; i++) {
	    buffer.append(elements[i]);
	    buffer.append(PREFERENCE_DELIMITER);
	  }
	  return buffer.toString();
	}

  /**
   * Returns the same items as getPSSKeywords. The StringBuilder only copies the stored string
   * before it is split on ';'.
   */
  public static String[] getKeywordsPreference() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(PSSPlugin.getDefault().getPreferenceStore().getString(PrefConst.PSS_KEYWORDS));
   
    return buffer.toString().split(";");
  }

  /**
   * Boolean read of the type-view sort switch, false when the key has no value or default.
   */
  public static boolean reflectionGetTypeViewSortByType() {
    return PSSPlugin.getDefault().getPreferenceStore().getBoolean(RF_TYPE_VIEW_SORT_BY_TYPE);
  }

  /**
   * Writes straight into the plugin's store, where reflectionGetTypeViewSortByType reads it back.
   */
  public static void reflectionSetTypeViewSortByType(boolean  value) {
    PSSPlugin.getDefault().getPreferenceStore().setValue(RF_TYPE_VIEW_SORT_BY_TYPE, value);
  }

  /**
   * Same parsing as getPSSKeywords, applied to the type list; with the default value it yields
   * bit, bool, chandle, int, float32, float64, string and void.
   */
  public static String[] getPSSTypes() {
    return PSSPlugin.getDefault().getPreferenceStore().getString(PSS_TYPES).split(";");
  }

  /**
   * Reads the registered default of the type list rather than the user's current value.
   */
  public static String[] getDefaultPSSTypes() {
    return PSSPlugin.getDefault().getPreferenceStore().getDefaultString(PSS_TYPES).split(";");
  }

  /**
   * Writes through getStringPreference, so the same rules for ';' inside items and a trailing
   * empty item apply as for setPSSKeywords.
   */
  public static void setPSSTypes(String[] elements) {
    PSSPlugin.getDefault().getPreferenceStore().
      setValue(PSS_TYPES, getStringPreference(elements));
  }
}
