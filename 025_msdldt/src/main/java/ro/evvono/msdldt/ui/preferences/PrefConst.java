/*
 * Holds the preference keys and default values for the MSDL editor: highlighting colors and font
 * styles, word lists for keywords, keyphrases, types and units, and switches for content assist,
 * typing aids, outline, folding, compare viewer and bracket and inactive-code highlighting. Static
 * helpers read and write some of these through the store returned by
 * MSDLPlugin.getInstance().getPreferenceStore(), while two helpers read from a store the caller
 * passes in. Word lists live in the store as one string: setters join an array with
 * getStringPreference and getters split the stored string back on PREFERENCE_DELIMITER. Getters
 * with Default in their name read the store's registered default instead of the current value.
 */
package ro.evvono.msdldt.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.msdldt.core.MSDLPlugin;

/**
 * Utility class to keep the syntax color contents. 
 *
 */
public class PrefConst {
	
	/**
	 * Separator for every list-valued preference here: setters write it after each element and
	 * getters split on it, so an item that itself contains a semicolon comes back as two items.
	 */
	public static final String PREFERENCE_DELIMITER = ";";
	
	
	public static final String C_COMMENT = "//"; //$NON-NLS-1$
	
	/**
	 * From here on a key string is usually followed by a constant holding its default, named with
	 * a _VALUE or _VAL suffix.
	 */
	public static final String SEMANTIC_HIGHLIGHT = "highlight.semantic"; //$NON-NLS-1$
	public static final boolean SEMANTIC_HIGHLIGHT_VALUE = true;
	
	public static final String TEMPLATE_IDENTIFIER = "highlight.template_id"; //$NON-NLS-1$
	public static final boolean TEMPLATE_IDENTIFIER_VALUE = true;
		
	public static final String X_TEMPLATE_IDENTIFIER = "highlight.x_template_id"; //$NON-NLS-1$
	public static final boolean X_TEMPLATE_IDENTIFIER_VALUE = false;
	
	/**
	 * Style keys for the highlight categories; each has a matching _COLOR, _BOLD and _ITALIC
	 * default below, except TEMPLATE_ID, which has none, while PREFIX has those three defaults but
	 * no key in this list.
	 */
	public static final String DEFAULT 				= "highlight.default"; //$NON-NLS-1$
	public static final String COMMENT 				= "highlight.comment"; //$NON-NLS-1$
	public static final String COMMENT_HYPERLINK	= "highlight.comment_hyperlink"; //$NON-NLS-1$
	public static final String COMMENT_PRAGMA		= "highlight.comment_pragma"; //$NON-NLS-1$
	public static final String COMMENT_TASK 		= "highlight.comment_task"; //$NON-NLS-1$
	public static final String EVENT				= "highlight.event"; //$NON-NLS-1$
	public static final String JAVADOC_TAGS 		= "highlight.javadoc_tags"; //$NON-NLS-1$
	public static final String KEYPHRASE 			= "highlight.keyphrase"; //$NON-NLS-1$
	public static final String KEYWORD 				= "highlight.keyword"; //$NON-NLS-1$
	public static final String NUMBER 				= "highlight.number"; //$NON-NLS-1$
	public static final String SEMANTIC_ACTOR 		= "highlight.semantic_actor"; //$NON-NLS-1$
	public static final String SEMANTIC_ARGUMENT 	= "highlight.semantic_argument"; //$NON-NLS-1$
	public static final String SEMANTIC_ENUM_ITEM 	= "highlight.semantic_enum_item"; //$NON-NLS-1$
	public static final String SEMANTIC_FIELD 		= "highlight.semantic_field"; //$NON-NLS-1$
	public static final String SEMANTIC_LABEL	 	= "highlight.semantic_label"; //$NON-NLS-1$
	public static final String SEMANTIC_METHOD	 	= "highlight.semantic_method"; //$NON-NLS-1$
	public static final String SEMANTIC_MODIFIER	= "highlight.semantic_modifier"; //$NON-NLS-1$
	public static final String SEMANTIC_SCENARIO	= "highlight.semantic_scenario"; //$NON-NLS-1$
	public static final String SEMANTIC_MODIFIER_DECL	 	= "highlight.semantic_modifier_decl"; //$NON-NLS-1$
	public static final String SEMANTIC_SCENARIO_DECL	= "highlight.semantic_scenario_decl"; //$NON-NLS-1$
	public static final String STRING 				= "highlight.string"; //$NON-NLS-1$
	/**
	 * Uses the same key string as TEMPLATE_IDENTIFIER, so both constants address one stored value.
	 */
	public static final String TEMPLATE_ID 			= "highlight.template_id"; //$NON-NLS-1$
	public static final String TYPES 				= "highlight.types"; //$NON-NLS-1$
	public static final String UNITS 				= "highlight.units"; //$NON-NLS-1$
	    
	/**
	 * Default foreground colors as SWT RGB values with components from 0 to 255; for example
	 * COMMENT_COLOR (128,128,128) is mid gray, NUMBER_COLOR (0,0,255) is pure blue, and
	 * KEYWORD_COLOR and KEYPHRASE_COLOR share the dark red (139,0,0).
	 */
	public static final RGB DEFAULT_COLOR 				= new RGB(  0,   0,   0);
	public static final RGB COMMENT_COLOR 				= new RGB(128, 128, 128);
	public static final RGB COMMENT_HYPERLINK_COLOR 	= new RGB( 50,  50, 156);
	public static final RGB COMMENT_PRAGMA_COLOR 		= new RGB(100, 100, 156);
	public static final RGB COMMENT_TASK_COLOR 			= new RGB(100, 100, 156);
	public static final RGB EVENT_COLOR 				= new RGB(  0, 153, 153);
	public static final RGB JAVADOC_TAGS_COLOR 			= new RGB(100, 100, 156);
	public static final RGB KEYPHRASE_COLOR 			= new RGB(139,   0,   0); 
	public static final RGB KEYWORD_COLOR 				= new RGB(139,   0,   0); 
	public static final RGB NUMBER_COLOR 				= new RGB(  0,   0, 255); 
	public static final RGB PREFIX_COLOR 				= new RGB(255,   0,   0); 
	public static final RGB SEMANTIC_ACTOR_COLOR 		= new RGB(0, 53, 95);
	public static final RGB SEMANTIC_ARGUMENT_COLOR 	= new RGB(106, 62, 62);
	public static final RGB SEMANTIC_ENUM_ITEM_COLOR 	= new RGB( 0,   0,   0); 
	public static final RGB SEMANTIC_FIELD_COLOR 		= new RGB( 0,   0,   0);
	public static final RGB SEMANTIC_LABEL_COLOR 		= new RGB(77,  77,  77); 
	public static final RGB SEMANTIC_METHOD_COLOR 		= new RGB(255, 102,   0); 
	public static final RGB SEMANTIC_MODIFIER_COLOR 	= new RGB( 0, 128,   0);
	public static final RGB SEMANTIC_SCENARIO_COLOR 	= new RGB(255, 102,   0); 
	public static final RGB SEMANTIC_MODIFIER_DECL_COLOR 	= new RGB( 0, 128,   0);
	public static final RGB SEMANTIC_SCENARIO_DECL_COLOR 	= new RGB(255, 102,   0); 	
	public static final RGB STRING_COLOR 				= new RGB(204,   0, 204); 
	public static final RGB TYPES_COLOR 				= new RGB(  0, 100, 179);
	public static final RGB UNITS_COLOR 				= new RGB(  0,   0, 255);

	/**
	 * Default bold flags, one per highlight category, listed in the same order as the colors
	 * above.
	 */
	public static final boolean DEFAULT_BOLD 				= false;
	public static final boolean COMMENT_BOLD 				= false;
	public static final boolean COMMENT_HYPERLINK_BOLD 		= false;
	public static final boolean COMMENT_PRAGMA_BOLD 		= true;
	public static final boolean COMMENT_TASK_BOLD 			= true;
	public static final boolean EVENT_BOLD 					= false;
	public static final boolean JAVADOC_TAGS_BOLD 			= true;
	public static final boolean KEYPHRASE_BOLD 				= true;
	public static final boolean KEYWORD_BOLD 				= true;
	public static final boolean NUMBER_BOLD 				= false;
	public static final boolean PREFIX_BOLD 				= false;
	public static final boolean SEMANTIC_ACTOR_BOLD 		= true;
	public static final boolean SEMANTIC_ARGUMENT_BOLD 		= false;
	public static final boolean SEMANTIC_ENUM_ITEM_BOLD 	= true;
	public static final boolean SEMANTIC_FIELD_BOLD 		= false;
	public static final boolean SEMANTIC_LABEL_BOLD 		= true;
	public static final boolean SEMANTIC_METHOD_BOLD 		= false;
	public static final boolean SEMANTIC_MODIFIER_BOLD 		= true;
	public static final boolean SEMANTIC_SCENARIO_BOLD 		= true;
	public static final boolean SEMANTIC_MODIFIER_DECL_BOLD 		= true;
	public static final boolean SEMANTIC_SCENARIO_DECL_BOLD 		= true;
	public static final boolean STRING_BOLD 				= false;
	public static final boolean TYPES_BOLD 					= true;
	public static final boolean UNITS_BOLD 					= true;

	/**
	 * Default italic flags; together with the bold flags they set each category's style, so
	 * comments default to italic and not bold, keywords to bold and not italic.
	 */
	public static final boolean DEFAULT_ITALIC 					= false;
	public static final boolean COMMENT_ITALIC 					= true;
	public static final boolean COMMENT_HYPERLINK_ITALIC 		= true;
	public static final boolean COMMENT_PRAGMA_ITALIC 			= false;
	public static final boolean COMMENT_TASK_ITALIC 			= false;
	public static final boolean EVENT_ITALIC 					= false;
	public static final boolean JAVADOC_TAGS_ITALIC 			= false;
	public static final boolean KEYPHRASE_ITALIC 				= false;
	public static final boolean KEYWORD_ITALIC 					= false;
	public static final boolean NUMBER_ITALIC 					= false;
	public static final boolean PREFIX_ITALIC 					= true;
	public static final boolean SEMANTIC_ACTOR_ITALIC 			= false;
	public static final boolean SEMANTIC_ARGUMENT_ITALIC 		= false;
	public static final boolean SEMANTIC_ENUM_ITEM_ITALIC 		= false;
	public static final boolean SEMANTIC_FIELD_ITALIC 			= false;
	public static final boolean SEMANTIC_LABEL_ITALIC 			= false;
	public static final boolean SEMANTIC_METHOD_ITALIC 			= false;
	public static final boolean SEMANTIC_MODIFIER_ITALIC 		= false;
	public static final boolean SEMANTIC_SCENARIO_ITALIC 		= false;
	public static final boolean SEMANTIC_MODIFIER_DECL_ITALIC 	= false;
	public static final boolean SEMANTIC_SCENARIO_DECL_ITALIC 	= false;
	public static final boolean STRING_ITALIC 					= false;
	public static final boolean TYPES_ITALIC 					= false;
	public static final boolean UNITS_ITALIC 					= false;
	
	public static final String MSDL_KEYWORDS	 	    = "msdl.language.keywords"; //$NON-NLS-1$
	/**
	 * Default keyword list in stored form, items joined by semicolons; the semicolon after the
	 * last item yields no empty entry, because String.split drops trailing empty strings.
	 */
	public static final String DEFAULT_MSDL_KEYWORDS  = 
		"actor;and;any;call;cover;def;default;do;"+ //$NON-NLS-1$
		"else;emit;empty;event;extend;external;"+ //$NON-NLS-1$
		"false;first_of;for;if;import;in;is;keep;like;"+ //$NON-NLS-1$
		"match;mix;modifier;multi_match;not;null;of;"+ //$NON-NLS-1$
		"on;one_of;or;pass;parallel;repeat;sample;scenario;"+ //$NON-NLS-1$
		"serial;soft;struct;true;try;type;undefined;until;"+ //$NON-NLS-1$
		"wait;when;with;$e_code;$end;set;";

	

	public static final String MSDL_KEYPHRASES 	    = "msdl.language.keyphrases"; //$NON-NLS-1$
	/**
	 * Each default keyphrase is two words separated by one space, which
	 * getMSDLKeyphrasesForHighlight later splits on; with no trailing semicolon the list splits
	 * into the same four items.
	 */
	public static final String DEFAULT_MSDL_KEYPHRASES  = "is also;is first;is only;list of"; //$NON-NLS-1$.
	
	public static final String MSDL_TYPES 	        = "msdl.language.types"; //$NON-NLS-1$
	/**
	 * Default type names, joined with semicolons like the keywords.
	 */
	public static final String DEFAULT_MSDL_TYPES  	= "bool;int;int64;uint;uint64;real;" +
	                                                  "string;acceleration;angle;angular_speed;"+
	                                                  "distance;speed;temperature;time;weight";
	
	public static final String MSDL_UNITS 	        = "msdl.language.units"; //$NON-NLS-1$
	/**
	 * Default unit names, also semicolon-joined; the list holds long and short spellings of one
	 * unit side by side, such as meter and m or second and s.
	 */
	public static final String DEFAULT_MSDL_UNITS  	= "nm_per_ms_cubed;mpspsps;meter_per_sec_cubed;"+
                                               "mile_per_sec_cubed;kphps;mpsps;meter_per_sec_sqr;"+
													"mile_per_hour_per_sec;deg;degree;rad;radian;"+
                                                    "degree_per_second;radian_per_second;mm;millimeter;"+
                                                    "cm;centimeter;in;inch;feet;m;meter;km;kilometer;mile;"+
                                                    "kph;kilometer_per_hour;mph;mile_per_hour;meter_per_second;"+
                                                    "mps;c;celsius;f;fahrenheit;ms;millisecond;s;sec;"+
                                                    "second;min;minute;hr;hour;kg;kilogram;ton";

	public static final String DISABLE_TOOL_TIPS  		= "editor.disable_tool_tips"; //$NON-NLS-1$
	public static final boolean DISABLE_TOOL_TIPS_VALUE = false;

	
	/**
	 * Content assistant options
	 *
	 */
	public static final String CONTENTASSIST_PREF_IGNORE_CASE 	= "ca.ignore_case"; 
	public static final boolean CONTENTASSIST_PREF_IGNORE_CASE_VAL = true; 
	public static final String CONTENTASSIST_PREF_CHARS_TRIGGER = "ca.chars_trigger";
	public static final String CONTENTASSIST_PREF_CHARS_TRIGGER_VAL = ".,= ,::";
	
	public static final String CONTENTASSIST_PREF_CAMEL_CASE 	= "ca.camel_case"; 
	public static final boolean CONTENTASSIST_PREF_CAMEL_CASE_VAL = true; 
	public static final String CONTENTASSIST_PREF_PREFIX_MATCH 	= "ca.prefix_match"; 
	public static final boolean CONTENTASSIST_PREF_PREFIX_MATCH_VAL = true; 
	
	/**
	 * Different kind of typing transformation
	 *
	 */
	public static final String TYPING_PREF_QUOTE_CASE 		= "typing.quote_case"; 
	/**
	 * Defaults for the four typing cases keyed just above; each starts enabled.
	 */
	public static final boolean TYPING_PREF_QUOTE_CASE_VAL 	= true; 
	public static final String TYPING_PREF_PARAN_CASE 		= "typing.paran_case"; 
	public static final boolean TYPING_PREF_PARAN_CASE_VAL 	= true; 
	public static final String TYPING_PREF_BRACK_CASE 		= "typing.brack_case"; 
	public static final boolean TYPING_PREF_BRACK_CASE_VAL 	= true; 
	public static final String TYPING_PREF_CURLY_CASE 		= "typing.curly_case"; 
	public static final boolean TYPING_PREF_CURLY_CASE_VAL 	= true; 
	/**
	 * enclose
	 */
	public static final String TYPING_ENCLOSE_PREF_QUOTE_CASE 	= "typing.enclose.quote_case"; 
	/**
	 * Enclose variants of the same four cases, also each enabled by default.
	 */
	public static final boolean TYPING_ENCLOSE_PREF_QUOTE_CASE_VAL 	= true; 
	public static final String TYPING_ENCLOSE_PREF_PARAN_CASE 	= "typing.enclose.paran_case"; 
	public static final boolean TYPING_ENCLOSE_PREF_PARAN_CASE_VAL 	= true; 
	public static final String TYPING_ENCLOSE_PREF_BRACK_CASE 	= "typing.enclose.brack_case"; 
	public static final boolean TYPING_ENCLOSE_PREF_BRACK_CASE_VAL 	= true; 
	public static final String TYPING_ENCLOSE_PREF_CURLY_CASE 	= "typing.enclose.curly_case"; 
	public static final boolean TYPING_ENCLOSE_PREF_CURLY_CASE_VAL 	= true; 

	/**
	 * Input transformation switches; each of these four defaults to false.
	 */
	public static final String TYPING_TRANSFORM_DOT_DOT_TO_ASSIGN 	= "typing.transform_dot_dot_to_assign"; 
	public static final boolean TYPING_TRANSFORM_DOT_DOT_TO_ASSIGN_VAL 	= false; 
	public static final String TYPING_TRANSFORM_COMMA_COMMA_TO_ASSIGN 	= "typing.transform_comma_comma_to_assign"; 
	public static final boolean TYPING_TRANSFORM_COMMA_COMMA_TO_ASSIGN_VAL 	= false; 
	public static final String TYPING_TRANSFORM_SEMICOLON_TO_ASSIGN 	= "typing.transform_semicolon_to_assign"; 
	public static final boolean TYPING_TRANSFORM_SEMICOLON_TO_ASSIGN_VAL 	= false; 
	public static final String TYPING_TRANSFORM_WHITESPACE 	= "typing.transform_whitespace"; 
	public static final boolean TYPING_TRANSFORM_WHITESPACE_VAL 	= false; 
	
	
	public static final String TYPING_PREF_COMMENTS_CASE 	= "typing.comments_case"; 
	public static final boolean TYPING_PREF_COMMENTS_CASE_VAL 	= true; 
	

	

	public static final String TYPING_PREF_CHANGED 	= "typing.prefs_changed"; //$NON-NLS-1$
	public static final boolean TYPING_PREF_CHANGED_VAL 	= false; 
	
	/**
	 *  Outline options
	 */

	public static final String OUTLINE_LEXICAL_SORT = "outline.lexical_sort"; //$NON-NLS-1$
	/**
	 * The outline keys have no paired default constant in this class.
	 */
	public static final String OUTLINE_CATEGORY_SORT = "outline.category_sort"; //$NON-NLS-1$
	public static final String OUTLINE_LIMIT_TEXT_LENGTH = "outline.short_text"; //$NON-NLS-1$
	
    /**
     * Read and written by reflectionGetTypeViewSortByType and reflectionSetTypeViewSortByType; no
     * default constant is paired with it here.
     */
    public static final String RF_TYPE_VIEW_SORT_BY_TYPE = "reflection.typeview.sortbytype"; //$NON-NLS-1$

	public static final String EDITOR_MARK_OCCURRENCES = "markOccurrences";
	
	/**
	* Preserve the port order and comments Preferences 
	* 
	*/
	public static final String CONTENTASSIST_AUTOINSTANCE_PRESERVE_PORT_ORDER_AND_COMMENTS = "contentAssist.autoRange.preservePortOrderAndComments";
	/**
	 * Default for the key just above, which preservePortOrderAndComments reads.
	 */
	public static final boolean CONTENTASSIST_AUTOINSTANCE_PRESERVE_PORT_ORDER_AND_COMMENTS_VAL = true;
	public static final String CONTENTASSIST_AUTOINSTANCE_PREFIX = "contentAssist.module_autoinstance_prefix";
	public static final String CONTENTASSIST_AUTOINSTANCE_PREFIX_VALUE = "u_";
	
	public static final String CONTENTASSIST_AUTOINSTANCE_GENERATE_SIGNALS = "contentAssist.generateSignals"; 
	/**
	 * Default for the key read by isGenerateSignalsEnabled.
	 */
	public static final boolean CONTENTASSIST_AUTOINSTANCE_GENERATE_SIGNALS_VAL = true; 
	
	/**
	 * Matching brackets preferences
	 */
	public static final String MATCHING_BRACKETS_HIGHLIGHT_ENABLE     = "matchingBracketsMSDLEnable"; //$NON-NLS-1$
	public static final boolean MATCHING_BRACKETS_HIGHLIGHT_ENABLE_VAL = true;
	public static final String MATCHING_BRACKETS_HIGHLIGHT_COLOR     = "matchingBracketsMSDLColor"; //$NON-NLS-1$
	/**
	 * Light gray (210,210,210), the same default as INACTIVE_CODE_HIGHLIGHT_COLOR_VAL.
	 */
	public static final RGB MATCHING_BRACKETS_HIGHLIGHT_COLOR_VAL      = new RGB(210, 210, 210);
	
	

	
	public static final String COMPARE_VIEWER_MAX_LINES = "disable.compareviewer";
	/**
	 * Stored as an int and read back by getCompareViewerMaxLines; the paired default is 100000
	 * lines.
	 */
	public static final int COMPARE_VIEWER_MAX_LINES_VALUE = 100000;
	/// Folding
	public static final String EDITOR_CODE_FOLDING = "editor.codeFolding";
	/**
	 * Folding defaults: folding on, a line count of 10000 and manual folding on, each read by the
	 * matching is or get method further down.
	 */
	public static final boolean EDITOR_CODE_FOLDING_VAL = true;
	public static final String EDITOR_CODE_FOLDING_NOF_LINES = "editor.numberOfLines";
	public static final int EDITOR_CODE_FOLDING_NOF_LINES_VAL = 10000;
	public static final String EDITOR_MANUAL_CODE_FOLDING = "editor.manualCodeFolding";
	public static final boolean EDITOR_MANUAL_CODE_FOLDING_VAL = true;
	
	
	/**
	 * Reads the current keyword string, which JFace gives as the registered default when no user
	 * value is set and as an empty string when neither exists, then splits it on the delimiter. An
	 * empty stored string yields a one-element array holding an empty string, not an empty array.
	 */
	public static String[] getMSDLKeywords()
	{		
		return MSDLPlugin.getInstance().getPreferenceStore().getString(PrefConst.MSDL_KEYWORDS).split(PrefConst.PREFERENCE_DELIMITER);
				
	}
	
	public static final String INACTIVE_CODE_HIGHLIGHT_ENABLE     	  	 = "inactiveCodeHighlightEnable"; //$NON-NLS-1$
	public static final boolean INACTIVE_CODE_HIGHLIGHT_ENABLE_VAL  	 = true;
	public static final String INACTIVE_CODE_HIGHLIGHT_COLOR             = "inactiveCodeHighlightColor"; //$NON-NLS-1$
	public static final RGB INACTIVE_CODE_HIGHLIGHT_COLOR_VAL            = new RGB(210, 210, 210);
	
	
	public static final String DISABLE_AUTO_INDENT  		= "autoindent.disabled"; //$NON-NLS-1$
	public static final boolean DISABLE_AUTO_INDENT_VAL 	= false;
	
	/**
	 * getDefaultString ignores any user-set value, so this returns the registered default keyword
	 * list split on the delimiter, whatever the user has stored.
	 */
	public static String[] getDefaultMSDLKeywords()
	{
		String keys = MSDLPlugin.getInstance().getPreferenceStore().getDefaultString(PrefConst.MSDL_KEYWORDS);
		return keys.split(PrefConst.PREFERENCE_DELIMITER);
				
	}
	
	/**
	 * Same as getDefaultMSDLKeywords but for the keyphrase key; each item keeps its inner space.
	 */
	public static String[] getDefaultMSDLKeyphrases()
	{
		String keys = MSDLPlugin.getInstance().getPreferenceStore().getDefaultString(PrefConst.MSDL_KEYPHRASES);
		return keys.split(PrefConst.PREFERENCE_DELIMITER);
	}
	
	/**
	 * Returns a new empty array on every call.
	 */
	public static String[] getNamecheckKeywords()
	{		
		return new String[] {};
	}
	
	/**
	 * Reads from the store the caller supplies rather than the plugin's own store; JFace
	 * getBoolean yields false when the key has neither a value nor a registered default.
	 */
	public static boolean preservePortOrderAndComments(IPreferenceStore store)
	{		
		return store.getBoolean(CONTENTASSIST_AUTOINSTANCE_PRESERVE_PORT_ORDER_AND_COMMENTS);
				
	}
	
	/**
	 * With the stored string "is also;is first;is only;list of" this returns four items, each
	 * still holding its space; the one-element empty-string case of getMSDLKeywords applies here
	 * too.
	 */
	public static String[] getMSDLKeyphrases()
	{		
		String keys = MSDLPlugin.getInstance().getPreferenceStore().getString(PrefConst.MSDL_KEYPHRASES);
		return keys.split(PrefConst.PREFERENCE_DELIMITER);
	}
	
	/**
	 * Turns each keyphrase into its words, for example "is also;list of" becomes
	 * {{"is","also"},{"list","of"}}.
	 */
	public static String[][] getMSDLKeyphrasesForHighlight()
	{		
		String[] keys = getMSDLKeyphrases();
		// The inner length 2 only shapes the initial rows; every row is replaced in the loop, so a
		// row's real length is the number of space-separated parts of its phrase.
		String[][] separated = new String[keys.length][2];
		
		for (int i = 0; i < keys.length; i++) {
			// A phrase without a space gives a one-element row, a three-word phrase a
			// three-element row, and two spaces in a row give an empty string between the words.
			separated[i] = keys[i].split(" "); // keyphrases are made of 2 words
		}
		
		return separated;
	}
	
	/**
	 * Like preservePortOrderAndComments, reads from the caller's store, so a null store throws
	 * before anything is read.
	 */
	public static boolean isGenerateSignalsEnabled(IPreferenceStore store)
	{
		return store.getBoolean(CONTENTASSIST_AUTOINSTANCE_GENERATE_SIGNALS);
		
	}
	/**
	 * @return the maximum number of lines for the compare viewer
	 */
	public static int getCompareViewerMaxLines() {
		// getInt yields 0 when the key has neither a stored value nor a registered default.
		return MSDLPlugin.getInstance().getPreferenceStore().getInt(COMPARE_VIEWER_MAX_LINES);
	}
	

	/**
	 * These three folding getters query the plugin store on each call with no caching, so a
	 * changed preference is seen on the next call.
	 */
	public static boolean isCodeFoldingEnabled() {
		return MSDLPlugin.getInstance().getPreferenceStore().getBoolean(EDITOR_CODE_FOLDING);		
	}
	
	public static int getCodeFoldingNofLines() {
		return MSDLPlugin.getInstance().getPreferenceStore().getInt(EDITOR_CODE_FOLDING_NOF_LINES);		
	}
	
	public static boolean isManualCodeFoldingEnabled() {
		return MSDLPlugin.getInstance().getPreferenceStore().getBoolean(EDITOR_MANUAL_CODE_FOLDING);		
	}
	/**
	 * Helper method for setting the MSDL keywords
	 * 
	 * @param elements
	 *            String array containing the MSDL keywords
	 */
	public static void setMSDLKeywords(String[] elements) {
		// Stores the array joined by getStringPreference, for example {"do","if"} becomes
		// "do;if;", which getMSDLKeywords splits back into the same two items.
		MSDLPlugin.getInstance().getPreferenceStore().setValue(PrefConst.MSDL_KEYWORDS, getStringPreference(elements));
	}
	
	/**
	 * Helper method for setting the MSDL keyphrases
	 * 
	 * @param elements
	 *            String array containing the MSDL keyphrases
	 */
	
	public static void setMSDLKeyphrases(String[] elements) {
		// Only the semicolon separates phrases in the stored string; the space inside each phrase
		// is kept as written.
		MSDLPlugin.getInstance().getPreferenceStore().setValue(PrefConst.MSDL_KEYPHRASES, getStringPreference(elements));
	}
	
	/**
	 * Joins by appending the delimiter after every element, the last one included; the trailing
	 * separator is dropped again on split. An empty array gives an empty string, a null element is
	 * written as the text null, and a null array throws because its length is read first.
	 */
	private static String getStringPreference(String[] elements)
	{
		StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < elements.length; ++i) {        	
            buffer.append(elements[i]);
            buffer.append(PrefConst.PREFERENCE_DELIMITER);
        }
        
        return buffer.toString();
	}

	/**
	 * Gets the keywords preference.
	 *
	 * @return the keywords preference
	 */
	@SuppressWarnings("all") 
	public static String[] getKeywordsPreference() {
        // Copies the current keyword string through a builder and splits it, so the result equals
        // that of getMSDLKeywords.
        StringBuilder buffer = new StringBuilder();       
        
		buffer.append(MSDLPlugin.getInstance().getPreferenceStore().getString(PrefConst.MSDL_KEYWORDS));
		
		return buffer.toString().split(PrefConst.PREFERENCE_DELIMITER);
	}

	
	/**
	 * Get the current Sort by type button
	 *
	 *@return false if is not active
	 */
	public static boolean reflectionGetTypeViewSortByType() {
		// With nothing stored and no default registered, JFace getBoolean returns false, matching
		// the inactive state.
		return MSDLPlugin.getInstance().getPreferenceStore().getBoolean(PrefConst.RF_TYPE_VIEW_SORT_BY_TYPE);
	}
	
	/**
	 * @param value sets the sort by type button of Reflection Type view
	 */
	public static void reflectionSetTypeViewSortByType(boolean value) {
	    // Writes through the plugin store, so the next reflectionGetTypeViewSortByType call
	    // returns the new value.
	    MSDLPlugin.getInstance().getPreferenceStore().setValue(PrefConst.RF_TYPE_VIEW_SORT_BY_TYPE, value);
	}

	/**
	 * Get the user defined MSDL types
	 *
	 */
	public static String[] getMSDLTypes() {
		// Current type list, with the user value taking precedence over the default, split the
		// same way as the keywords.
		return MSDLPlugin.getInstance().getPreferenceStore().getString(PrefConst.MSDL_TYPES).split(PrefConst.PREFERENCE_DELIMITER);
		
	}


	/**
	 * Get the default MSDL types
	 *
	 */
	public static String[] getDefaultMSDLTypes() {
		// Registered default type list, unaffected by any user-set value.
		return MSDLPlugin.getInstance().getPreferenceStore().getDefaultString(PrefConst.MSDL_TYPES).split(PrefConst.PREFERENCE_DELIMITER);		
	}

	/**
	 * Set the user defined MSDL types
	 *
	 */
	public static void setMSDLTypes(String[] elements) {
		// Joined with a trailing semicolon per item, as the keyword setter does.
		MSDLPlugin.getInstance().getPreferenceStore().setValue(PrefConst.MSDL_TYPES, getStringPreference(elements));
	}
	
	public static void setMSDLUnits(String[] _items) {
		// Same join as the other setters, so getMSDLUnits returns these items in the same order.
		MSDLPlugin.getInstance().getPreferenceStore().setValue(PrefConst.MSDL_UNITS, getStringPreference(_items));
	}
	
	public static String[] getDefaultMSDLUnits() {
		// Registered default unit list, unaffected by any user-set value.
		return MSDLPlugin.getInstance().getPreferenceStore().getDefaultString(PrefConst.MSDL_UNITS).split(PrefConst.PREFERENCE_DELIMITER);
	}
	
	public static String[] getMSDLUnits() {
		// Current unit list split on the delimiter; an empty stored string gives one empty-string
		// item.
		return MSDLPlugin.getInstance().getPreferenceStore().getString(PrefConst.MSDL_UNITS).split(PrefConst.PREFERENCE_DELIMITER);
	}

	
}
