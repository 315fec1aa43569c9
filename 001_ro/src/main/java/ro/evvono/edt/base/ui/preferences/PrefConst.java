/*
 * Holds the preference keys, default values, default colours and style flags for an e-language
 * editor, plus static helpers that read and write those preferences through the preference store
 * of the AbstractUIPlugin passed to each call. Every list-valued preference is stored as one
 * string in which each item is followed by the ";" separator. Readers fetch one or more stored
 * strings, append them with no extra separator and split the result once. Writers join an array
 * back with a separator after every item. The tree helpers build a root TreeSymbol with one child
 * per category display name and one grandchild per item, and the matching set...Tree methods map
 * each category node back to its key by that name. The class keeps no mutable state of its own;
 * all changing state lives in the plugin's preference store.
 */
package ro.evvono.edt.base.ui.preferences;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.ui.preferences.language.TreeSymbol;

/**
 * Stores all key constants used in the plugin.
 * <p>
 * Immutable.
 */
public class PrefConst {

  /**
   * The default separator character used to separate items from algorithm related preference string.
   */
  public static final String separatorToken = ";";

  public static final String lineCommentToken = "//";
  public static final String dashCommentToken = "--";

  //========================Datas for e language

  //General
  //Semantic Highlight
  public static final String semanticHighlightKey = "highlight.semantic";
  /**
   * Each boolean default pairs with the key just above it. If a store holds neither a value nor a
   * registered default for a key, getBoolean returns false rather than this constant.
   */
  public static final boolean semanticHighlightDefault = true;
  //Template ID Higlight
  public static final String templateIdHighlightKey = "highlight.template_id";
  public static final boolean templateIdHighlightDefault = true;

  //X Template ID Higlight
  public static final String xTemplateIdHighlightKey = "highlight.x_template_id";
  /**
   * Unlike the two highlight toggles above, this one starts disabled.
   */
  public static final boolean xTemplateIdHighlightDefault = false;

  //Datas related to syntax Highlight
  //Syntax
  //Default Highlight
  public static final String defaultHighlightKey = "highlight.default";
  /**
   * Highlight keys are plain names in the store, so two constants with the same text address one
   * stored value; templateIdAltHighlightKey below reads and writes exactly what
   * templateIdHighlightKey does.
   */
  public static final String openCloseHighlightKey = "highlight.openclose";
  //Generic Comment
  public static final String commentHighlightKey = "highlight.comment";
  //Task comment
  public static final String commentTaskHighlightKey = "highlight.comment_task";
  //Javadoc Tags
  public static final String javadocTagsHighlightKey = "highlight.javadoc_tags";
  //Comment Pragma
  public static final String commentPragmaHighlightKey = "highlight.comment_pragma";
  //Keyword
  public static final String keywordHighlightKey = "highlight.keyword";
  //Keyphrase
  public static final String keyphraseHighlightKey = "highlight.keyphrase";
  //Preproc
  public static final String preprocHighlightKey = "highlight.preproc";
  //Group
  public static final String groupHighlightKey = "highlight.group";
  //Semantic Constant
  public static final String semanticConstantHighlightKey = "highlight.semantic_constant";
  //Unit
  public static final String unitHighlightKey = "highlight.unit";
  //Number
  public static final String numberHighlightKey = "highlight.number";
  //String
  public static final String stringHighlightKey = "highlight.string";
  //HDL path
  public static final String hdlPathHighlightKey = "highlight.hdl_path";
  //Method
  public static final String methodHighlightKey = "highlight.method";
  //Same key as templateIdHighlightKey
  public static final String templateIdAltHighlightKey = "highlight.template_id";
  //Port
  public static final String portHighlightKey = "highlight.port";
  //Event
  public static final String eventHighlightKey = "highlight.event";
  //Replace
  public static final String replaceHighlightKey = "highlight.replace";
  //Comment Hyperlink
  public static final String commentHyperlinkHighlightKey = "highlight.comment_hyperlink";
  //Semantic Argument
  public static final String semanticArgumentHighlightKey = "highlight.semantic_argument";
  //Semantic Field
  public static final String semanticFieldHighlightKey = "highlight.semantic_field";
  //Semantic Types
  public static final String semanticTypesHighlightKey = "highlight.semantic_types";
  //Semantic Variables
  public static final String semanticVariableHighlightKey = "highlight.semantic_variable";
  //Semantic OutPort
  public static final String semanticOutPortHighlightKey = "highlight.semantic_out_port";
  //Label
  public static final String labelHighlightKey = "highlight.label";
  //Literal
  public static final String expLiteralHighlightKey = "highlight.exp_literal";
  //Expanded Macro
  public static final String expReplaceHighlightKey = "highlight.exp_replace";

  //Default highlight colors
  public static final RGB blackTextColor = new RGB(0, 0, 0);
  /**
   * Each RGB component must lie in 0..255, or the SWT RGB constructor throws
   * IllegalArgumentException while this class is being initialised, which makes every constant
   * here unreachable.
   */
  public static final RGB lineCommentColor = new RGB(0, 180, 20);
  public static final RGB grayColor = new RGB(128, 128, 128);
  public static final RGB purpleColor = new RGB(100, 100, 156);
  /**
   * Same components as purpleColor, but a separate instance. Changing one default leaves the other
   * style's colour as it was.
   */
  public static final RGB secondPurpleColor = new RGB(100, 100, 156);
  public static final RGB thirdPurpleColor = new RGB(100, 100, 156);
  public static final RGB darkRedColor = new RGB(139, 0, 0);
  /**
   * Shares darkRedColor's components; its style pair below differs, so the two styles are told
   * apart by bold alone.
   */
  public static final RGB secondDarkRedColor = new RGB(139, 0, 0);
  public static final RGB blackColor = new RGB(0, 0, 0);
  public static final RGB brownColor = new RGB(155, 100, 50);
  public static final RGB lightBlueColor = new RGB(53, 155, 203);
  /**
   * Same components as blackColor and thirdBlackColor; only the italic flag below separates it
   * from them by default.
   */
  public static final RGB secondBlackColor = new RGB(0, 0, 0);
  public static final RGB secondLightBlueColor = new RGB(53, 155, 203);
  public static final RGB pureBlueColor = new RGB(0, 0, 255);
  public static final RGB magentaColor = new RGB(204, 0, 204);
  public static final RGB greenColor = new RGB(0, 153, 0);
  public static final RGB orangeColor = new RGB(255, 102, 0);
  public static final RGB oliveColor = new RGB(82, 102, 22);
  public static final RGB tealColor = new RGB(0, 153, 153);
  public static final RGB redColor = new RGB(204, 0, 0);
  public static final RGB pureRedColor = new RGB(255, 0, 0);
  public static final RGB mauveColor = new RGB(106, 62, 62);
  /**
   * Third constant with black components; its flags below match blackColor's, so by default the
   * two styles look identical.
   */
  public static final RGB thirdBlackColor = new RGB(0, 0, 0);
  public static final RGB steelBlueColor = new RGB(0, 100, 179);
  public static final RGB darkBrownColor = new RGB(106, 62, 51);
  /**
   * Same components as oliveColor; only its bold flag below differs.
   */
  public static final RGB secondOliveColor = new RGB(82, 102, 22);
  public static final RGB darkGrayColor = new RGB(77, 77, 77);
  public static final RGB secondMagentaColor = new RGB(204, 0, 204);
  public static final RGB plumColor = new RGB(80, 0, 80);
  public static final RGB slateBlueColor = new RGB(50, 50, 156);

  //Default style flags, a pair for each color above
  public static final boolean blackTextBold = false;
  /**
   * The bold and italic flags are independent booleans. blackText starts italic but not bold,
   * while gray and all three purple constants set both flags together.
   */
  public static final boolean blackTextItalic = true;
  public static final boolean lineCommentBold = false;
  public static final boolean lineCommentItalic = true;
  public static final boolean grayBold = true;
  public static final boolean grayItalic = true;
  public static final boolean purpleBold = true;
  public static final boolean purpleItalic = true;
  public static final boolean secondPurpleBold = true;
  public static final boolean secondPurpleItalic = true;
  public static final boolean thirdPurpleBold = true;
  public static final boolean thirdPurpleItalic = true;
  public static final boolean darkRedBold = true;
  public static final boolean darkRedItalic = false;
  /**
   * Although the colour matches darkRedColor, this copy is neither bold nor italic, unlike
   * darkRed's bold-only style.
   */
  public static final boolean secondDarkRedBold = false;
  public static final boolean secondDarkRedItalic = false;
  public static final boolean blackBold = false;
  public static final boolean blackItalic = false;
  public static final boolean brownBold = false;
  public static final boolean brownItalic = false;
  public static final boolean lightBlueBold = false;
  public static final boolean lightBlueItalic = false;
  public static final boolean secondBlackBold = false;
  /**
   * Italic here but not for blackColor, so the two black styles differ only in slant.
   */
  public static final boolean secondBlackItalic = true;
  public static final boolean secondLightBlueBold = false;
  public static final boolean secondLightBlueItalic = false;
  public static final boolean pureBlueBold = true;
  public static final boolean pureBlueItalic = false;
  public static final boolean magentaBold = true;
  public static final boolean magentaItalic = false;
  public static final boolean greenBold = false;
  public static final boolean greenItalic = false;
  public static final boolean orangeBold = true;
  public static final boolean orangeItalic = false;
  public static final boolean oliveBold = false;
  public static final boolean oliveItalic = false;
  public static final boolean tealBold = false;
  public static final boolean tealItalic = false;
  public static final boolean redBold = false;
  public static final boolean redItalic = false;
  public static final boolean pureRedBold = false;
  public static final boolean pureRedItalic = false;
  public static final boolean mauveBold = false;
  public static final boolean mauveItalic = false;
  public static final boolean thirdBlackBold = false;
  public static final boolean thirdBlackItalic = false;
  public static final boolean steelBlueBold = false;
  /**
   * steelBlue is the only blue-family style that starts italic; pureBlue is bold instead.
   */
  public static final boolean steelBlueItalic = true;
  public static final boolean darkBrownBold = false;
  public static final boolean darkBrownItalic = false;
  /**
   * Bold, unlike oliveColor's pair, which is what separates the two olive styles by default.
   */
  public static final boolean secondOliveBold = true;
  public static final boolean secondOliveItalic = false;
  public static final boolean darkGrayBold = false;
  public static final boolean darkGrayItalic = false;
  public static final boolean secondMagentaBold = false;
  public static final boolean secondMagentaItalic = false;
  public static final boolean plumBold = false;
  public static final boolean plumItalic = false;
  public static final boolean slateBlueBold = false;
  /**
   * slateBlue starts italic and not bold, the same combination as lineComment but with a different
   * colour.
   */
  public static final boolean slateBlueItalic = true;

  //Keyword preference keys
  public static final String statementsKeywordsKey = "e.language.keywords.statements";
  /**
   * Keyword keys for the e categories share the "e.language.keywords." prefix. Each maps to
   * exactly one category display name in the helpers below.
   */
  public static final String structMemberKeywordsKey = "e.language.keywords.struct_member";
  public static final String actionsKeywordsKey = "e.language.keywords.actions";
  public static final String expressionsKeywordsKey = "e.language.keywords.expressions";
  public static final String temporalExpressionsKeywordsKey = "e.language.keywords.temporal_expressions";
  public static final String accessModifiersKeywordsKey = "e.language.keywords.access_modifiers";
  public static final String simulatorMembersKeywordsKey = "e.language.keywords.simulator_members";
  public static final String typesKeywordsKey = "e.language.keywords.types";
  /**
   * The sln directives key is the one the category helpers map to slnDirectivesCategoryName; it is
   * read only when a caller passes tackAdd as true or asks for that category by name.
   */
  public static final String slnDirectivesKeywordsKey = "sln.language.keywords.scenario_construction_directives";
  /**
   * No category name in this class maps to this sdl key. getKeywordsForCategory, setKeywordTree
   * and the keyword collectors therefore never read or write it.
   */
  public static final String sdlDirectivesKeywordsKey = "sdl.language.keywords.scenario_construction_directives";

  //Default e keywords, one constant per category
  public static final String defaultAnnotationKeywords = "annotation;table;uvm_ml_type_match;" +
	  "template;package;import;method_type;define;as;type;struct;unit;interface;like;extend;implementing;routine;" +
	  "sequence;repeatable;export;conditions;";
  /**
   * Every default list puts the separator after each item, so two lists can be appended directly
   * and still split into whole items. For example, defaultAnnotationKeywords ends with
   * "conditions;" and this list starts with "table;", and the join splits into "conditions" and
   * "table".
   */
  public static final String defaultStatementKeywords = "table;statements;soft_const;when;is;keep;prev;soft;" +
	  "select;before;cover;using;item;transition;cross;ranges;range;attribute;event;on;expect;assume;";
  /**
   * "table" and "statements" also appear in the lists above. Concatenation keeps every copy, so an
   * array split from allDefaultKeywordsA holds them more than once; nothing here removes
   * duplicates.
   */
  public static final String defaultActionKeywords = "table;external;empty;undefined;statements;" +
	  "try_ie;first;report;compute;return;var;try;gen;keeping;print;check;that;assert;exclusive_start;start;" +
	  "stop;abort;if;then;else;case;default;while;repeat;until;for;from;to;step;do;do_and_grab;in;in_set;" +
	  "matching;break;continue;force;release;emit;wait;sync;";
  /**
   * Expression keywords include logical words such as "not", "or" and "and", kept as separate
   * items like any other keyword.
   */
  public static final String defaultExpressionKeywords = "in_table;new;with;now;not;or;" +
	  "and;others;pass;edges;";
  /**
   * The temporal list ends with "true;", so "true" is a keyword item here as well as part of the
   * constants list in upper case.
   */
  public static final String defaultTemporalKeywords = "cycle;consume;exec;eventually;detach;delay;fail;" +
	  "change;rise;fall;true;";
  /**
   * Access modifiers end allDefaultKeywordsA's real items; only the two spare entries follow.
   */
  public static final String defaultAccessKeywords = "private;protected;final;static;const;";
  /**
   * A spare category holds only the separator. Split on its own, ";" gives an empty array. Inside
   * a concatenation it adds one empty item: "const;" + ";" + ";" + "token;" splits into "const",
   * "", "", "token".
   */
  public static final String spareSimulatorMemberKeywords = ";";
  public static final String spareTypeKeywords = ";";
  //Default sln keywords
  public static final String defaultStructKeywords = "token;component;action;function;";
  /**
   * "action" also appears in defaultStructKeywords and "exec" in the temporal list;
   * allDefaultKeywordsB keeps both copies.
   */
  public static final String defaultMethodKeywords = "compound;exec;bind;method;conditional;constraint;child;disable;initial;write_once;action;";
  public static final String defaultSlnKeywords = "sln_emit;sln;code;";
  public static final String spareSlnExpressionKeywords = ";";
  public static final String spareSlnTemporalKeywords = ";";
  /**
   * Port direction words live here, separate from the "out;inout;of;" words that getAllKeywords
   * appends itself.
   */
  public static final String defaultPortKeywords = "input;output;inout;lock;share;resource;";
  public static final String spareSlnSimulatorMemberKeywords = ";";
  public static final String spareSlnTypeKeywords = ";";
  /**
   * Unlike its neighbours, this value has no trailing separator. Split still yields "table" as its
   * last item, but anything appended after it would join onto that word.
   */
  public static final String defaultConstraintKeywords = "before;same_time;in;constraint;table";
  //Default sdl keywords
  public static final String defaultScenarioKeywords = "agent;scenario;operator;role;tool;";
  public static final String defaultParamKeywords = "scenario;param;SAME;inline;where;";
  public static final String spareSdlActionKeywords = ";";
  public static final String spareSdlExpressionKeywords = ";";
  public static final String spareSdlTemporalKeywords = ";";
  public static final String spareSdlAccessKeywords = ";";
  public static final String spareSdlSimulatorMemberKeywords = ";";
  public static final String spareSdlTypeKeywords = ";";
  /**
   * Last item of allDefaultKeywordsC. Its empty entries fall at the end of the string, and split
   * drops trailing empty items, so they add nothing to the array.
   */
  public static final String spareSdlDirectiveKeywords = ";";
  //All default e keywords
  public static final String allDefaultKeywordsA = defaultAnnotationKeywords + defaultStatementKeywords +
	  defaultActionKeywords + defaultExpressionKeywords + defaultTemporalKeywords + defaultAccessKeywords +
	  spareSimulatorMemberKeywords + spareTypeKeywords;
  //All default e keywords followed by the sln ones
  public static final String allDefaultKeywordsB = allDefaultKeywordsA + defaultStructKeywords + defaultMethodKeywords +
	  defaultSlnKeywords + spareSlnExpressionKeywords + spareSlnTemporalKeywords + defaultPortKeywords +
	  spareSlnSimulatorMemberKeywords + spareSlnTypeKeywords + defaultConstraintKeywords;
  //All default e keywords followed by the sdl ones
  public static final String allDefaultKeywordsC = allDefaultKeywordsA + defaultScenarioKeywords + defaultParamKeywords +
	  spareSdlActionKeywords + spareSdlExpressionKeywords + spareSdlTemporalKeywords + spareSdlAccessKeywords +
	  spareSdlSimulatorMemberKeywords + spareSdlTypeKeywords + spareSdlDirectiveKeywords;
  //Keyphrase preference keys
  public static final String statementsKeyphrasesKey = "e.language.keyphrases.statements";
  /**
   * Keyphrase keys mirror the keyword keys one to one, and the same category names select them.
   */
  public static final String structMemberKeyphrasesKey = "e.language.keyphrases.struct_member";
  public static final String actionsKeyphrasesKey = "e.language.keyphrases.actions";
  public static final String expressionsKeyphrasesKey = "e.language.keyphrases.expressions";
  public static final String typesKeyphrasesKey = "e.language.keyphrases.types";
  public static final String simulatorMembersKeyphrasesKey = "e.language.keyphrases.simulator_members";
  public static final String temporalKeyphrasesKey = "e.language.keyphrases.temporal_expressions";
  public static final String accessModifiersKeyphrasesKey = "e.language.keyphrases.access_modifiers";
  public static final String slnDirectivesKeyphrasesKey = "sln.language.keyphrases.scenario_construction_directives";
  /**
   * As with the keywords, no category name maps to the sdl keyphrase key, so the keyphrase helpers
   * never touch it.
   */
  public static final String sdlDirectivesKeyphrasesKey = "sdl.language.keyphrases.scenario_construction_directives";

  //Default e keyphrases, one constant per category
  public static final String defaultVerilogKeyphrases = "table count;table from;table count from;vhdl object;" +
	  "as computed;verilog import;cvl method;cvl callback;cvl call;is C routine;C export;export C;is import C;" +
	  "is import foreign C;verilog time;vhdl time;add port attribute;";
  /**
   * Items may contain spaces; only ";" separates them. getKeyphrasePairs later splits each item on
   * " ", so "keep for each" becomes three words.
   */
  public static final String defaultConstraintKeyphrases = "table count;table from;table count from;is empty;" +
	  "is undefined;is inline;is inline only;is also;is first;is only;using also;keep soft;keep gen;" +
	  "keep for each;is dynamic C routine;is foreign C routine;is foreign dynamic C routine;" +
	  "with any;is imported;starting from;";
  /**
   * The first three entries repeat those at the start of the two lists above, so
   * allDefaultKeyphrasesA holds each of them three times.
   */
  public static final String defaultCheckKeyphrases = "table count;table from;table count from;check that;" +
	  "assert that;down to;for each;in reverse;using index;for each line;in file;for each file;all of;" +
	  "first of;state machine;";
  /**
   * Negated and article variants are separate items, so "is a" and "is an" are matched as distinct
   * phrases.
   */
  public static final String defaultIsAKeyphrases = "is a;is not a;is an;is not an;is not empty;not in;";
  public static final String defaultInstanceKeyphrases = "is instance;list of;in interface_port of;" +
	  "out interface_port of;export interface_port of;interface_port of;interface_imp of;interface_export of;" +
	  "simple_port of;in simple_port of;out simple_port of;inout simple_port of;event_port;in event_port;" +
	  "out event_port;inout event_port;in method_port of;out method_port of;in buffer_port of;" +
	  "out buffer_port of;";
  /**
   * Simulator phrases are the last real items of allDefaultKeyphrasesA; the sln and sdl lists are
   * appended after them.
   */
  public static final String defaultSimulatorKeyphrases = "verilog simulator;verilog code;verilog function;" +
	  "verilog task;verilog variable;vhdl simulator;vhdl code;vhdl function;vhdl procedure;vhdl driver;";
  /**
   * Spare keyphrase entries behave like the spare keyword entries: ";" adds one empty item in the
   * middle of a concatenation.
   */
  public static final String spareTemporalKeyphrases = ";";
  public static final String spareAccessKeyphrases = ";";
  //Default sln keyphrases
  public static final String abstractMacroKeyphrases = "abstract action;abstract component;macro action;" +
	  "non_macro action;";
  /**
   * "abstract action", "macro action" and "non_macro action" repeat entries of
   * abstractMacroKeyphrases, so allDefaultKeyphrasesB contains each of them twice.
   */
  public static final String constraintDefaultKeyphrases = "constraint any;constraint soft;constraint default;" +
	  "token default value;abstract action;macro action;non_macro action;";
  public static final String spareSlnActionKeyphrases = ";";
  public static final String spareSlnExpressionKeyphrases = ";";
  public static final String spareSlnTypeKeyphrases = ";";
  public static final String spareSlnSimulatorMemberKeyphrases = ";";
  public static final String spareSlnTemporalKeyphrases = ";";
  public static final String spareSlnAccessKeyphrases = ";";
  public static final String softConstraintKeyphrases = "constraint soft;table count;table from;" +
	  "table count from;";
  //Default sdl keyphrases
  public static final String abstractMacroKeyphrasesAlt = "abstract action;abstract component;" +
	  "macro action;non_macro action;";
  /**
   * Each Alt constant matches its sln counterpart character for character once its pieces are
   * joined. Editing one changes only the sdl or the sln concatenation.
   */
  public static final String constraintDefaultKeyphrasesAlt = "constraint any;constraint soft;" +
	  "constraint default;token default value;abstract action;macro action;non_macro action;";
  public static final String spareSdlActionKeyphrases = ";";
  public static final String spareSdlExpressionKeyphrases = ";";
  public static final String spareSdlTypeKeyphrases = ";";
  public static final String spareSdlSimulatorMemberKeyphrases = ";";
  public static final String spareSdlTemporalKeyphrases = ";";
  public static final String spareSdlAccessKeyphrases = ";";
  /**
   * Same text as softConstraintKeyphrases, with the line break in a different place.
   */
  public static final String softConstraintKeyphrasesAlt = "constraint soft;table count;table from;" +
	  "table count from;";
  //All default e keyphrases
  public static final String allDefaultKeyphrasesA = defaultVerilogKeyphrases + defaultConstraintKeyphrases +
	  defaultCheckKeyphrases + defaultIsAKeyphrases + spareTemporalKeyphrases + spareAccessKeyphrases +
	  defaultInstanceKeyphrases + defaultSimulatorKeyphrases;
  //All default e keyphrases followed by the sln ones
  public static final String allDefaultKeyphrasesB = allDefaultKeyphrasesA + abstractMacroKeyphrases +
	  constraintDefaultKeyphrases + spareSlnActionKeyphrases + spareSlnExpressionKeyphrases +
	  spareSlnTypeKeyphrases + spareSlnSimulatorMemberKeyphrases + spareSlnTemporalKeyphrases +
	  spareSlnAccessKeyphrases;
  //All default e keyphrases followed by the sdl ones
  public static final String allDefaultKeyphrasesC = allDefaultKeyphrasesA + abstractMacroKeyphrasesAlt +
	  constraintDefaultKeyphrasesAlt + spareSdlActionKeyphrases + spareSdlExpressionKeyphrases +
	  spareSdlTypeKeyphrases + spareSdlSimulatorMemberKeyphrases + spareSdlTemporalKeyphrases +
	  spareSdlAccessKeyphrases;

  //Scalar types
  public static final String scalarTypesKey = "e.language.scalar_types";
  /**
   * Scalar type names are a separate preference from the types keyword category. They are read by
   * getScalarTypes and getAllKeywordTokens, never by the category helpers.
   */
  public static final String defaultScalarTypes = "bool;bit;byte;nibble;int;uint;time;string;file;mvl;" +
	  "real;set;";
  public static final String spareScalarA = ";";
  public static final String spareScalarB = ";";
  //Constants
  public static final String constantsKey = "e.language.constants";
  /**
   * Ends without a separator. Split alone this is harmless, but if this text is the stored value,
   * getAllKeywordTokens appends the units value straight after it, joining "Strength_SupplyDrive"
   * to the first unit.
   */
  public static final String defaultConstants = "TRUE;FALSE;NULL;UNDEF;MAX_INT;MIN_INT;MAX_UINT;" +
	  "MIN_LONGINT;MAX_LONGINT;MAX_LONGUINT;Strength_NONE;Strength_HiZ;Strength_SmallCharge;" +
	  "Strength_MediumCharge;Strength_LargeCharge;Strength_WeakDrive;Strength_PullDrive;" +
	  "Strength_StrongDrive;Strength_SupplyDrive";
  public static final String spareConstantsA = ";";
  public static final String spareConstantsB = ";";
  //Units
  public static final String unitsKey = "e.language.units";
  /**
   * Also lacks a trailing separator: "hr;min;...;fs" splits into eight units, with "fs" as the
   * last.
   */
  public static final String defaultUnits = "hr;min;sec;ms;us;ns;ps;fs";
  /**
   * An empty string differs from ";". Appending "" adds nothing to a concatenation, while ";" adds
   * one empty item.
   */
  public static final String emptyUnitsA = "";
  public static final String emptyUnitsB = "";
  //Preproc directives
  public static final String preprocKey = "e.language.preproc";
  /**
   * Directive items keep their leading "#", so a consumer comparing words must include it.
   */
  public static final String defaultPreprocDirectives = "#define;#ifdef;#ifndef;#undef;#else;";
  public static final String sparePreprocA = ";";
  public static final String sparePreprocB = ";";

  //Code Assist
  //Datas related to running Code Assist Content assist e.g. ignore case, camel case..
  //Ignore case
  public static final String ignoreCaseKey = "ca.ignore_case";
  /**
   * Code-assist and typing toggles below all default to true, except transformWhitespaceDefault
   * and autoIndentDisabledDefault.
   */
  public static final boolean ignoreCaseDefault = true;
  //Insert optional arguments
  public static final String insertOptionalArgumentsKey = "ca.insert_optional_arguments";
  public static final boolean insertOptionalArgumentsDefault = true;
  //Chars triggers
  public static final String charsTriggerKey = "ca.chars_trigger";
  /**
   * This list is separated by commas, not by separatorToken, so the split helpers in this class do
   * not apply to it. Spaces inside an entry, as in "on " or " import ", are part of the entry's
   * text.
   */
  public static final String defaultCharsTriggers = ".,@,%,= ,: ,on ,emit ,keep ,cover ,extend ,like ,when, import ";
  //Camel case
  public static final String camelCaseKey = "ca.camel_case";
  public static final boolean camelCaseDefault = true;
  //Prefix match
  public static final String prefixMatchKey = "ca.prefix_match";
  public static final boolean prefixMatchDefault = true;
  //Datas related to Auto-insertion of matching symbols
  public static final String quoteCaseKey = "typing.quote_case";
  public static final boolean quoteCaseDefault = true;
  public static final String paranCaseKey = "typing.paran_case";
  public static final boolean paranCaseDefault = true;
  public static final String bracketCaseKey = "typing.brack_case";
  public static final boolean bracketCaseDefault = true;
  public static final String curlyCaseKey = "typing.curly_case";
  public static final boolean curlyCaseDefault = true;
  //Datas related to automatically enclose highlighted regions
  public static final String enclosingQuoteCaseKey = "typing.enclose.quote_case";
  public static final boolean enclosingQuoteCaseDefault = true;
  public static final String enclosingParanCaseKey = "typing.enclose.paran_case";
  public static final boolean enclosingParanCaseDefault = true;
  public static final String enclosingBracketCaseKey = "typing.enclose.brack_case";
  public static final boolean enclosingBracketCaseDefault = true;
  public static final String enclosingCurlyCaseKey = "typing.enclose.curly_case";
  public static final boolean enclosingCurlyCaseDefault = true;
  //Datas related to auto transformation of semicolon to assign
  public static final String transformSemicolonKey = "typing.transform_semicolon_to_assign";
  public static final boolean transformSemicolonDefault = true;
  //Datas related to auto transformation of whitespace
  public static final String transformWhitespaceKey = "typing.transform_whitespace";
  /**
   * Whitespace transformation starts off, unlike the semicolon transformation above it.
   */
  public static final boolean transformWhitespaceDefault = false;
  //Disable auto-indentation
  public static final String autoIndentDisabledKey = "autoindent.disabled";
  /**
   * Named as a "disabled" flag, so false here means auto-indentation stays active.
   */
  public static final boolean autoIndentDisabledDefault = false;
  //Lexical sort for outline view
  public static final String outlineLexicalSortKey = "outline.lexical_sort";
  //Code Category sort for outline view
  public static final String outlineCategorySortKey = "outline.category_sort";
  //Short text for outline view
  public static final String outlineShortTextKey = "outline.short_text";
  //Sticky occurrences highlight
  public static final String stickyOccurrencesKey = "stickyOccurrences";
  //Toggle Comment Style
  public static final String toggleCommentStyleKey = "toggleCommnetStyle";
  //Jump to Defined Method Layer
  public static final String jumpToDefinedMethodKey = "editor.jump_to_defined_method_layer";
  /**
   * The two editor toggles keep opposite defaults: method-layer jumping is on, while tooltips stay
   * enabled because their disabling flag is false.
   */
  public static final boolean jumpToDefinedMethodDefault = true;
  //Disable Tool Tips
  public static final String disableToolTipsKey = "editor.disable_tool_tips";
  public static final boolean disableToolTipsDefault = false;

  //Category Names
  //Actions
  public static final String actionsCategoryName = "Actions";
  //Statements
  public static final String statementsCategoryName = "Statements";
  //Struct Members
  public static final String structMembersCategoryName = "Struct Members";
  //Expressions
  public static final String expressionsCategoryName = "Expressions";
  //Temporal Expressions
  public static final String temporalExpressionsCategoryName = "Temporal Expressions";
  //Access Modifiers
  public static final String accessModifiersCategoryName = "Access Modifiers";
  //Simulator Members
  public static final String simulatorMembersCategoryName = "Simulator Members";
  // Types
  public static final String typesCategoryName = "Types";
  // Directives
  public static final String slnDirectivesCategoryName = "Scenario Construction Directives";
  //===================Datas related to Ovm Compliance Check
  // Ovm Check Classes
  public static final String ovmCheckClassesKey = "OVMCompliance.check_ovm_classes";
  /**
   * Both compliance checks start off. isOvmCheckClasses and isOvmCheckFiles read the stored
   * values, not these constants.
   */
  public static final boolean ovmCheckClassesDefault = false;
  // Ovm Check Files
  public static final String ovmCheckFilesKey = "OVMCompliance.check_ovm_files";
  public static final boolean ovmCheckFilesDefault = false;
  //Background color
  public static final String backgroundColorKey = "verissimo.background_color";

  /**
   * Gets all keywords.
   *
   * @return the keywords
   */
  public static String[] getAllKeywords(AbstractUIPlugin abstractUIPlugin) {

    // Collects the stored keyword lists of the eight e categories in a fixed order, appends three
    // fixed words and splits once. The result keeps duplicates and any interior empty items from
    // spare values.
    StringBuilder keywords = new StringBuilder();

    // Values are appended with no separator between them, so each stored value must end in
    // separatorToken; otherwise "a;b" followed by "c;" reads back as "a", "bc".
    keywords
        .append(abstractUIPlugin.getPreferenceStore().getString(actionsKeywordsKey));
    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
        structMemberKeywordsKey));
    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
        PrefConst.statementsKeywordsKey));
    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
        PrefConst.expressionsKeywordsKey));
    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
        PrefConst.temporalExpressionsKeywordsKey));
    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
        PrefConst.accessModifiersKeywordsKey));
    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
        PrefConst.simulatorMembersKeywordsKey));
    keywords
        .append(abstractUIPlugin.getPreferenceStore().getString(typesKeywordsKey));
    // These three words are added here and in getKeywordsWithDirectives only; getKeywords,
    // getAllKeywordTokens and the category helpers never include them.
    keywords.append("out;inout;of;");

    // split treats its argument as a regular expression. ";" has no special meaning there, but
    // changing separatorToken to a character such as "|" or "." would change how every list in
    // this class splits.
    return keywords.toString().split(separatorToken);

  }
  
  /**
   * Builds the same string as getAllKeywords and then appends the sln directive keywords after the
   * three fixed words. The result equals getKeywords(plugin, true) with "out", "inout" and "of"
   * placed just before the directives.
   */
  public static String[] getKeywordsWithDirectives(AbstractUIPlugin abstractUIPlugin) {

	    StringBuilder keywords = new StringBuilder();

	    keywords
	        .append(abstractUIPlugin.getPreferenceStore().getString(actionsKeywordsKey));
	    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
	        structMemberKeywordsKey));
	    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
	        PrefConst.statementsKeywordsKey));
	    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
	        PrefConst.expressionsKeywordsKey));
	    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
	        PrefConst.temporalExpressionsKeywordsKey));
	    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
	        PrefConst.accessModifiersKeywordsKey));
	    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
	        PrefConst.simulatorMembersKeywordsKey));
	    keywords
	        .append(abstractUIPlugin.getPreferenceStore().getString(typesKeywordsKey));
	    keywords.append("out;inout;of;");
	    // The directives come last. An empty stored value adds nothing, and a value of ";" adds
	    // only a trailing empty item, which split drops.
	    keywords
        .append(abstractUIPlugin.getPreferenceStore().getString(slnDirectivesKeywordsKey));

	    return keywords.toString().split(separatorToken);

	  }

  /**
   * Same eight categories in the same order as getAllKeywords, but without the three fixed words.
   * tackAdd only decides whether the sln directive keywords are appended.
   */
  public static String[] getKeywords(AbstractUIPlugin abstractUIPlugin, boolean tackAdd) {

    StringBuilder keywords = new StringBuilder();

    keywords
        .append(abstractUIPlugin.getPreferenceStore().getString(actionsKeywordsKey));
    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
        structMemberKeywordsKey));
    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
        PrefConst.statementsKeywordsKey));
    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
        PrefConst.expressionsKeywordsKey));
    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
        PrefConst.temporalExpressionsKeywordsKey));
    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
        PrefConst.accessModifiersKeywordsKey));
    keywords.append(abstractUIPlugin.getPreferenceStore().getString(
        PrefConst.simulatorMembersKeywordsKey));
    keywords
        .append(abstractUIPlugin.getPreferenceStore().getString(typesKeywordsKey));
    
    //adds the scenario construction directives
    if (tackAdd == true) {
      // Compares against true explicitly, so only a true flag appends the directives; the stored
      // value must still end in the separator, or its last item would fuse with nothing but remain
      // intact.
      keywords
          .append(abstractUIPlugin.getPreferenceStore().getString(slnDirectivesKeywordsKey));
    }

    return keywords.toString().split(separatorToken);

  }

  /**
   * This method isused to get the keywords for each category from preferences.
   *
   * @param abstractUIPlugin the corresponding plugin
   * @param category         the category
   * @return the keywords for each category from preferences
   */
  public static String[] getKeywordsForCategory(AbstractUIPlugin abstractUIPlugin, String category) {
    // Matches the category against the display-name constants with equals. A null category throws
    // NullPointerException, and a name differing in case or spacing falls through every branch.
    if (category.equals(actionsCategoryName)) {
      return abstractUIPlugin.getPreferenceStore().getString(actionsKeywordsKey).
          split(separatorToken);
    } else if (category.equals(structMembersCategoryName)) {

      // Each branch reads the current stored value, which may differ from the registered default
      // that getDefaultKeywordsForCategory returns.
      return abstractUIPlugin.getPreferenceStore().getString(structMemberKeywordsKey).
          split(separatorToken);
    } else if (category.equals(statementsCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getString(statementsKeywordsKey).
          split(separatorToken);
    } else if (category.equals(expressionsCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getString(expressionsKeywordsKey).
          split(separatorToken);
    } else if (category.equals(temporalExpressionsCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getString(temporalExpressionsKeywordsKey).
          split(separatorToken);
    } else if (category.equals(accessModifiersCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getString(accessModifiersKeywordsKey).
          split(separatorToken);
    } else if (category.equals(simulatorMembersCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getString(simulatorMembersKeywordsKey).
          split(separatorToken);
    } else if (category.equals(typesCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getString(typesKeywordsKey).
          split(separatorToken);
    } 
    else if (category.equals(slnDirectivesCategoryName)) {

      // The directives category is reachable by name even when the caller never passes tackAdd; no
      // flag guards this branch.
      return abstractUIPlugin.getPreferenceStore().getString(slnDirectivesKeywordsKey).
          split(separatorToken);
    } 
    // Unknown names return null rather than an empty array. getKeywordTree and
    // getDefaultKeywordTree skip a null result, but any other caller must check for it.
    return null;
  }

  /**
   * This method is used to get the default keywords for each category.
   *
   * @param abstractUIPlugin the corresponding plugin
   * @param category         the category
   * @return the default keywords for category
   */
  public static String[] getDefaultKeywordsForCategory(AbstractUIPlugin abstractUIPlugin,
      String category) {
    // Same dispatch as getKeywordsForCategory, but it reads the store's registered default instead
    // of the current value, so showing defaults writes nothing to the store.
    if (category.equals(actionsCategoryName)) {
      // If no default was registered for the key, the store returns an empty string, which splits
      // into one empty item rather than an empty array.
      return abstractUIPlugin.getPreferenceStore().getDefaultString(actionsKeywordsKey).
          split(separatorToken);
    } else if (category.equals(structMembersCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getDefaultString(structMemberKeywordsKey).
          split(separatorToken);
    } else if (category.equals(statementsCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getDefaultString(statementsKeywordsKey).
          split(separatorToken);
    } else if (category.equals(expressionsCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getDefaultString(expressionsKeywordsKey).
          split(separatorToken);
    } else if (category.equals(temporalExpressionsCategoryName)) {

      // The temporal key is passed to getDefaultString before split; the line breaks change
      // nothing about the order of calls.
      return abstractUIPlugin.getPreferenceStore()
          .getDefaultString(temporalExpressionsKeywordsKey).
              split(separatorToken);
    } else if (category.equals(accessModifiersCategoryName)) {

      return abstractUIPlugin.getPreferenceStore()
          .getDefaultString(accessModifiersKeywordsKey).
              split(separatorToken);
    } else if (category.equals(simulatorMembersCategoryName)) {

      return abstractUIPlugin.getPreferenceStore()
          .getDefaultString(simulatorMembersKeywordsKey).
              split(separatorToken);
    } else if (category.equals(typesCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getDefaultString(typesKeywordsKey).
          split(separatorToken);
    }
    else if (category.equals(slnDirectivesCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getDefaultString(slnDirectivesKeywordsKey).
          split(separatorToken);
    } 
    // As in getKeywordsForCategory, an unmatched category yields null.
    return null;
  }

  /**
   * This method returns a String[] containing all keyphrases for a certain category.
   *
   * @param abstractUIPlugin the corresponding plugin
   * @param category         the category
   * @return a string that contains the keyphrases
   */
  public static String[] getKeyphrasesForCategory(AbstractUIPlugin abstractUIPlugin,
      String category) {
    // Keyphrases reuse the keyword category display names, so one category list drives both kinds
    // of tree.
    if (category.equals(actionsCategoryName)) {

      return abstractUIPlugin.getPreferenceStore()
          .getString(actionsKeyphrasesKey).split(separatorToken);
    } else if (category.equals(structMembersCategoryName)) {

      return abstractUIPlugin.getPreferenceStore()
          .getString(structMemberKeyphrasesKey).split(separatorToken);
    } else if (category.equals(statementsCategoryName)) {

      return abstractUIPlugin.getPreferenceStore()
          .getString(statementsKeyphrasesKey).split(separatorToken);
    } else if (category.equals(expressionsCategoryName)) {

      return abstractUIPlugin.getPreferenceStore()
          .getString(expressionsKeyphrasesKey).split(separatorToken);
    } else if (category.equals(temporalExpressionsCategoryName)) {

      // The temporal category reads temporalKeyphrasesKey, whose name drops the "Expressions" part
      // used by the keyword key; its text is "e.language.keyphrases.temporal_expressions".
      return abstractUIPlugin.getPreferenceStore()
          .getString(temporalKeyphrasesKey).split(separatorToken);
    } else if (category.equals(accessModifiersCategoryName)) {

      return abstractUIPlugin.getPreferenceStore()
          .getString(accessModifiersKeyphrasesKey).split(separatorToken);
    } else if (category.equals(simulatorMembersCategoryName)) {

      return abstractUIPlugin.getPreferenceStore()
          .getString(simulatorMembersKeyphrasesKey).split(separatorToken);
    } else if (category.equals(typesCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getString(typesKeyphrasesKey).
          split(separatorToken);
    } 
    else if (category.equals(slnDirectivesCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getString(slnDirectivesKeyphrasesKey).
          split(separatorToken);
    } 
    // Unmatched categories return null here too, and getKeyphraseTree skips them.
    return null;
  }

  /**
   * This method returns a String[] containing the default keyphrases for a certain category.
   *
   * @param abstractUIPlugin the corresponding plugin
   * @param category         the category
   * @return a string that contains the keyphrases
   */
  public static String[] getDefaultKeyphrasesForCategory(AbstractUIPlugin abstractUIPlugin,
      String category) {
    // Default counterpart of getKeyphrasesForCategory; it reads registered defaults, so a category
    // with no registered default yields a single empty item.
    if (category.equals(actionsCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getDefaultString(actionsKeyphrasesKey)
          .split(separatorToken);
    } else if (category.equals(structMembersCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getDefaultString(structMemberKeyphrasesKey)
          .split(separatorToken);
    } else if (category.equals(statementsCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getDefaultString(statementsKeyphrasesKey)
          .split(separatorToken);
    } else if (category.equals(expressionsCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getDefaultString(expressionsKeyphrasesKey)
          .split(separatorToken);
    } else if (category.equals(temporalExpressionsCategoryName)) {

      return abstractUIPlugin.getPreferenceStore()
          .getDefaultString(temporalKeyphrasesKey).
              split(separatorToken);
    } else if (category.equals(accessModifiersCategoryName)) {

      return abstractUIPlugin.getPreferenceStore()
          .getDefaultString(accessModifiersKeyphrasesKey).
              split(separatorToken);
    } else if (category.equals(simulatorMembersCategoryName)) {

      return abstractUIPlugin.getPreferenceStore()
          .getDefaultString(simulatorMembersKeyphrasesKey).
              split(separatorToken);
    } else if (category.equals(typesCategoryName)) {

      return abstractUIPlugin.getPreferenceStore().getDefaultString(typesKeyphrasesKey).
          split(separatorToken);
    } 
    else if (category.equals(slnDirectivesCategoryName)) {

      return abstractUIPlugin.getPreferenceStore()
          .getDefaultString(slnDirectivesKeyphrasesKey).
              split(separatorToken);
    } 
    // Null for any name outside the nine category constants.
    return null;
  }

  /**
   * Gets the keyphrase pairs.
   * <p>
   * Each keyphrase is split into its words. If the flag {@code tackAdd} is true the scenario construction
   * directives keyphrases are also included.
   *
   * @param abstractUIPlugin the corresponding plugin
   * @param tackAdd
   * @return the keyphrase pairs
   */
  public static String[][] getKeyphrasePairs(AbstractUIPlugin abstractUIPlugin,boolean tackAdd) {

    // Keyphrases come from buildKeyphrases, so the category order and the optional sln directives
    // match those of getKeyphrases and getMaxKeyphraseLength.
    String[] keyphrases = buildKeyphrases(abstractUIPlugin, tackAdd);

    // Each row starts with two slots, but the loop replaces every row with the array from split,
    // so the final row length equals the word count of that keyphrase.
    String[][] keyphrasePairs = new String[keyphrases.length][2];

    String keyphraseAll[] = keyphrases;
    for (int i = 0; i < keyphraseAll.length; i++) {
      // Splits on one space: "table count from" becomes a three-element row. An empty item becomes
      // a one-element row holding "", and two adjacent spaces produce an empty word inside the
      // row.
      keyphrasePairs[i] = keyphraseAll[i].split(" ");
    }

    return keyphrasePairs;

  }

  /**
   * Gets the default scalar types.
   *
   * @return the default scalar types
   */
  public static String[] getDefaultScalarTypes(AbstractUIPlugin abstractUIPlugin) {

    // Reads the registered default, not the current value; with no default registered, the result
    // is one empty item.
    return abstractUIPlugin.getPreferenceStore().getDefaultString(scalarTypesKey).split(
        separatorToken);
  }

  /**
   * Gets the scalar types.
   *
   * @return the scalar types
   */
  public static String[] getScalarTypes(AbstractUIPlugin abstractUIPlugin) {
    // Current scalar types as stored by setScalarTypes or by the registered default.
    return abstractUIPlugin.getPreferenceStore().getString(scalarTypesKey).split(separatorToken);

  }

  /**
   * Sets the scalar types.
   *
   * @param scalarTypes
   *            the new scalar types
   */
  public static void setScalarTypes(AbstractUIPlugin abstractUIPlugin, String[] scalarTypes) {

    // Writer counterpart of getScalarTypes. {"bool","bit"} is stored as "bool;bit;" and splits
    // back into the same two items.
    StringBuilder bld = joinWithSeparator(scalarTypes);

    // The new value replaces the whole stored list; items not in the array are gone.
    abstractUIPlugin.getPreferenceStore().setValue(scalarTypesKey, bld.toString());
  }

  /**
   * Gets the default constants.
   *
   * @return the default constants
   */
  public static String[] getDefaultConstants(AbstractUIPlugin abstractUIPlugin) {

    // Default constants as registered in the store.
    return abstractUIPlugin.getPreferenceStore().getDefaultString(constantsKey).split(
        separatorToken);
  }

  /**
   * Gets the constants.
   *
   * @return the constants
   */
  public static String[] getConstants(AbstractUIPlugin abstractUIPlugin) {
    // Current constants; the array keeps the stored order.
    return abstractUIPlugin.getPreferenceStore().getString(constantsKey).split(separatorToken);

  }

  /**
   * Sets the units.
   *
   * @param units
   *            the new units
   */
  public static void setUnits(AbstractUIPlugin abstractUIPlugin, String[] units) {

    // Each unit gets a trailing separator, so the stored value ends in ";" even when the default
    // text does not.
    StringBuilder bld = joinWithSeparator(units);

    abstractUIPlugin.getPreferenceStore().setValue(unitsKey, bld.toString());
  }

  /**
   * Gets the default units.
   *
   * @return the default units
   */
  public static String[] getDefaultUnits(AbstractUIPlugin abstractUIPlugin) {

    // Default units come from the store's registered default, not from defaultUnits directly.
    return abstractUIPlugin.getPreferenceStore().getDefaultString(unitsKey).split(separatorToken);
  }

  /**
   * Gets the units.
   */
  public static String[] getUnits(AbstractUIPlugin abstractUIPlugin) {
    // Current units list, split on the separator.
    return abstractUIPlugin.getPreferenceStore().getString(unitsKey).split(separatorToken);

  }

  /**
   * Sets the constants.
   *
   * @param constants
   *            the new constants
   */
  public static void setConstants(AbstractUIPlugin abstractUIPlugin, String[] constants) {

    // Same join rule as setUnits and setScalarTypes.
    StringBuilder bld = joinWithSeparator(constants);

    abstractUIPlugin.getPreferenceStore().setValue(constantsKey, bld.toString());
  }

  /**
   * Gets the default preproc directives.
   *
   * @return the default preproc directives
   */
  public static String[] getDefaultPreprocDirectives(AbstractUIPlugin abstractUIPlugin) {

    // Registered default directives, with their "#" prefixes kept.
    return abstractUIPlugin.getPreferenceStore().getDefaultString(preprocKey).split(separatorToken);
  }

  /**
   * Gets the preproc directives.
   *
   * @return the preproc directives
   */
  public static String[] getPreprocDirectives(AbstractUIPlugin abstractUIPlugin) {
    // Current directives as stored.
    return abstractUIPlugin.getPreferenceStore().getString(preprocKey).split(separatorToken);

  }

  /**
   * Sets the preproc directives.
   *
   * @param preprocDirectives
   *            the new preproc directives
   */
  public static void setPreprocDirectives(AbstractUIPlugin abstractUIPlugin,
      String[] preprocDirectives) {

    // Stores the directives joined with trailing separators; a directive containing ";" becomes
    // several items when read back.
    StringBuilder bld = joinWithSeparator(preprocDirectives);

    abstractUIPlugin.getPreferenceStore().setValue(preprocKey, bld.toString());
  }

  /**
   * Join strings with separator.
   *
   * @param strings
   *            the strings
   * @return the string builder
   */
  private static StringBuilder joinWithSeparator(
      String[] strings) {
    // Appends a separator after every item, including the last. An empty array gives "", which
    // reads back as one empty item, not an empty array. A null array throws NullPointerException,
    // and a null element is appended as "null".
    StringBuilder bld = new StringBuilder();
    for (int i = 0; i < strings.length; i++) {
      bld.append(strings[i]);
      bld.append(separatorToken);
    }
    // Returns the builder rather than a string; each caller calls toString before storing.
    return bld;
  }

  /**
   * Return the max keyphrase length.
   *
   * @param abstractUIPlugin
   * @param tackAdd
   * @return the max length of keyphrases
   */
  public static int getMaxKeyphraseLength(AbstractUIPlugin abstractUIPlugin,
      boolean tackAdd) {
    // Starts at zero, so an empty keyphrase list yields 0.
    int max = 0;

    String[] keyphrases = buildKeyphrases(abstractUIPlugin, tackAdd);

    for (int i = 0; i < keyphrases.length; i++) {
      // Measures characters of the whole phrase, spaces included: "is foreign dynamic C routine"
      // counts 28, not its five words.
      max = Math.max(max, keyphrases[i].length());
    }
    return max;
  }

  /**
   * Uber method that returns keyword tokens.
   */
  public static String[] getAllKeywordTokens(AbstractUIPlugin abstractUIPlugin,
      boolean tackAdd) {
    // Widest token list in the class: the eight keyword categories followed by scalar types,
    // constants, units and preproc directives, with sln directives last when tackAdd is true.
    StringBuilder bld = new StringBuilder();
    bld.append(abstractUIPlugin.getPreferenceStore().getString(actionsKeywordsKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(structMemberKeywordsKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(statementsKeywordsKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(expressionsKeywordsKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(temporalExpressionsKeywordsKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(accessModifiersKeywordsKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(simulatorMembersKeywordsKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(typesKeywordsKey));
    // From here on, the values are those written by setScalarTypes, setConstants, setUnits and
    // setPreprocDirectives, which end in the separator unless empty. A value stored any other way
    // without one fuses its last item with the next list's first.
    bld.append(abstractUIPlugin.getPreferenceStore().getString(scalarTypesKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(constantsKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(unitsKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(preprocKey));
    // Only a true flag adds the directives, matching getKeywords.
    if (tackAdd == true) {
      bld.append(abstractUIPlugin.getPreferenceStore().getString(slnDirectivesKeywordsKey));
    }
    // Keyphrases are not part of this array; buildKeyphrases supplies those separately.
    return bld.toString().split(separatorToken);
  }

  /**
   * Build keyphrase array.
   *
   * @param abstractUIPlugin
   * @param tackAdd
   */
  private static String[] buildKeyphrases(AbstractUIPlugin abstractUIPlugin,
      boolean tackAdd) {
    // Keyphrase categories are appended in their own order: actions, expressions, simulator
    // members, statements, struct members, types, temporal, access. This order differs from the
    // keyword order above.
    StringBuilder bld = new StringBuilder();
    bld.append(abstractUIPlugin.getPreferenceStore().getString(actionsKeyphrasesKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(expressionsKeyphrasesKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(simulatorMembersKeyphrasesKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(statementsKeyphrasesKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(structMemberKeyphrasesKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(typesKeyphrasesKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(temporalKeyphrasesKey));
    bld.append(abstractUIPlugin.getPreferenceStore().getString(accessModifiersKeyphrasesKey));
    if (tackAdd == true) {
      bld.append(abstractUIPlugin.getPreferenceStore().getString(slnDirectivesKeyphrasesKey));
    }
    // Trailing empty items are dropped, but interior ones from spare values stay, as in the
    // keyword collectors.
    return bld.toString().split(separatorToken);
  }

  /**
   * Helper method to get all tokens.
   */
  public static String[] getAllTokens(AbstractUIPlugin abstractUIPlugin,
      boolean tackAdd) {
    // Returns exactly what getAllKeywordTokens returns, with no keyphrases added.
    return getAllKeywordTokens(abstractUIPlugin, tackAdd);
  }

  /**
   * Return the list of keyphrases.
   */
  public static String[] getKeyphrases(AbstractUIPlugin abstractUIPlugin,
      boolean tackAdd) {
    // Same array that getKeyphrasePairs and getMaxKeyphraseLength work from.
    return buildKeyphrases(abstractUIPlugin, tackAdd);
  }

  /**
   * Helper method to get a list of all category names.
   */
  public static String[] getKeywordCategories() {
    // A new array on every call, so callers may change it freely. Its order fixes the order of
    // category children in every tree built below.
    String categories[] = { actionsCategoryName, statementsCategoryName, structMembersCategoryName,
        expressionsCategoryName, temporalExpressionsCategoryName, accessModifiersCategoryName,
        simulatorMembersCategoryName, typesCategoryName };

    return categories;
  }
  
  /**
   * Helper method to get a list of all category names, including the scenario construction directives.
   */
  public static String[] getKeywordCategoriesWithDirectives() {
    // Same eight names plus the directives category last; the tree builders pick this list when
    // tackAdd is true.
    String categories[] = { actionsCategoryName, statementsCategoryName, structMembersCategoryName,
        expressionsCategoryName, temporalExpressionsCategoryName, accessModifiersCategoryName,
        simulatorMembersCategoryName, typesCategoryName, slnDirectivesCategoryName };

    return categories;
  }

  /**
   * Helper method to get a tree of all keywords.
   */
  public static TreeSymbol getKeywordTree(AbstractUIPlugin abstractUIPlugin, boolean tackAdd) {
    // The root is named "root" and carries no keywords; only its children are categories.
    TreeSymbol keywordTree = new TreeSymbol("root");
    
    String[] categories = null;
    
    // tackAdd decides whether the tree has eight or nine category children.
    if (tackAdd == false) {
    	categories = getKeywordCategories();
    }
    else {
    	categories = getKeywordCategoriesWithDirectives();
    }

    for (int i = 0; i < categories.length; i++) {
      String category = categories[i];
      // The category node is added before its keywords are read, so an unknown category, or one
      // whose list is empty, still appears as a childless node.
      TreeSymbol categoryTree = new TreeSymbol(category);
      keywordTree.addChild(categoryTree);
      String[] keywords = getKeywordsForCategory(abstractUIPlugin, category);

      if (keywords == null) {
        continue;
      }
      for (int j = 0; j < keywords.length; j++) {
        // Skips empty items, such as those from a stored ";" or from "a;;b", so only real keywords
        // become leaves.
        if (keywords[j].isEmpty()) {
          continue;
        }
        // Leaves keep the stored order, and duplicates within a category each get their own node.
        TreeSymbol symbol = new TreeSymbol(keywords[j]);
        categoryTree.addChild(symbol);
      }
    }

    return keywordTree;
  }

  /**
   * Helper method to get a tree of all keywords with their default values.
   */
  public static TreeSymbol getDefaultKeywordTree(AbstractUIPlugin abstractUIPlugin, boolean tackAdd) {
    // Same tree shape as getKeywordTree, but filled from registered defaults, so it can show a
    // reset state without changing the store.
    TreeSymbol keywordTree = new TreeSymbol("root");
    
    String[] categories = null;
    
    if (tackAdd == false) {
    	categories = getKeywordCategories();
    }
    else {
    	categories = getKeywordCategoriesWithDirectives();
    }

    for (int i = 0; i < categories.length; i++) {
      String category = categories[i];
      TreeSymbol categoryTree = new TreeSymbol(category);
      keywordTree.addChild(categoryTree);
      // A category without a registered default yields one empty item, which the check below
      // skips, leaving the node childless.
      String[] keywords = getDefaultKeywordsForCategory(abstractUIPlugin, category);

      if (keywords == null) {
        continue;
      }
      for (int j = 0; j < keywords.length; j++) {
        if (keywords[j].isEmpty()) {
          continue;
        }
        TreeSymbol symbol = new TreeSymbol(keywords[j]);
        categoryTree.addChild(symbol);
      }
    }

    return keywordTree;
  }

  /**
   * Helper method to save a tree of all keywords.
   */
  public static void setKeywordTree(AbstractUIPlugin abstractUIPlugin,
      TreeSymbol[] keywordTree) {
    // A null array writes nothing and returns quietly.
    if (keywordTree == null) {
      return;
    }
    for (int i = 0; i < keywordTree.length; i++) {
      // Expects the category nodes themselves, not the root. A node whose name matches no category
      // name, such as "root", is processed but never written.
      String category = keywordTree[i].getName();
      StringBuilder keywordsSB = new StringBuilder();
      // A category without children is stored as ";" rather than "". That value reads back as an
      // empty array and adds one empty item, not nothing, when concatenated.
      if (keywordTree[i].hasChildren()) {
        TreeSymbol[] keywords = keywordTree[i].getChildren();
        for (int j = 0; j < keywords.length; j++) {
          // Child names are appended as given; a name containing ";" becomes several keywords when
          // read back.
          keywordsSB.append(keywords[j].getName());
          keywordsSB.append(";");
        }
      } else {
        keywordsSB.append(";");
      }
      // Each category writes only its own key, so categories missing from the array keep their
      // stored values.
      if (category.equals(actionsCategoryName)) {
        abstractUIPlugin.getPreferenceStore().setValue(actionsKeywordsKey,
            keywordsSB.toString());
      } else if (category.equals(structMembersCategoryName)) {
        abstractUIPlugin.getPreferenceStore().setValue(structMemberKeywordsKey,
            keywordsSB.toString());
      } else if (category.equals(statementsCategoryName)) {
        abstractUIPlugin.getPreferenceStore().setValue(statementsKeywordsKey,
            keywordsSB.toString());
      } else if (category.equals(expressionsCategoryName)) {
        abstractUIPlugin.getPreferenceStore().setValue(expressionsKeywordsKey,
            keywordsSB.toString());
      } else if (category.equals(temporalExpressionsCategoryName)) {
        abstractUIPlugin.getPreferenceStore().setValue(temporalExpressionsKeywordsKey,
            keywordsSB.toString());
      } else if (category.equals(accessModifiersCategoryName)) {
        abstractUIPlugin.getPreferenceStore().setValue(accessModifiersKeywordsKey,
            keywordsSB.toString());
      } else if (category.equals(simulatorMembersCategoryName)) {
        abstractUIPlugin.getPreferenceStore().setValue(simulatorMembersKeywordsKey,
            keywordsSB.toString());
      } else if (category.equals(typesCategoryName)) {
        abstractUIPlugin.getPreferenceStore().setValue(typesKeywordsKey,
            keywordsSB.toString());
      } 
      else if (category.equals(slnDirectivesCategoryName)) {
    	// The directives category is written whenever a node carries its name, whatever tackAdd
    	// the tree was built with.
    	abstractUIPlugin.getPreferenceStore().setValue(slnDirectivesKeywordsKey,
            keywordsSB.toString());
      } 
    }
  }

  /**
   * Helper method to get a tree of all keyphrases.
   */
  public static TreeSymbol getKeyphraseTree(AbstractUIPlugin abstractUIPlugin, boolean tackAdd) {
    // Mirrors getKeywordTree but reads keyphrase keys, so items may contain spaces.
    TreeSymbol keyphraseTree = new TreeSymbol("root");    
    String[] categories = null;
    
    if (tackAdd == false) {
    	categories = getKeywordCategories();
    }
    else {
    	categories = getKeywordCategoriesWithDirectives();
    }

    for (int i = 0; i < categories.length; i++) {
      String category = categories[i];
      TreeSymbol categoryTree = new TreeSymbol(category);
      keyphraseTree.addChild(categoryTree);
      // Null only for names outside the nine category constants; the check below then leaves the
      // node childless.
      String[] keyphrases = getKeyphrasesForCategory(abstractUIPlugin, category);

      if (keyphrases == null) {
        continue;
      }
      for (int j = 0; j < keyphrases.length; j++) {
        // Empty items from spare values are dropped here, as in the keyword trees.
        if (keyphrases[j].isEmpty()) {
          continue;
        }
        TreeSymbol symbol = new TreeSymbol(keyphrases[j]);
        categoryTree.addChild(symbol);
      }
    }

    return keyphraseTree;
  }
  
  /**
   * Helper method to get a tree of all keyphrases with their default values.
   */
  public static TreeSymbol getDefaultKeyphraseTree(AbstractUIPlugin abstractUIPlugin, boolean tackAdd) {
    // Keyphrase tree filled from registered defaults instead of current values.
    TreeSymbol keyphraseTree = new TreeSymbol("root");
    
    String[] categories = null;
    
    if (tackAdd == false) {
    	categories = getKeywordCategories();
    }
    else {
    	categories = getKeywordCategoriesWithDirectives();
    }

    for (int i = 0; i < categories.length; i++) {
      String category = categories[i];
      TreeSymbol categoryTree = new TreeSymbol(category);
      keyphraseTree.addChild(categoryTree);
      // With no default registered, the single empty item is skipped, leaving the category
      // childless.
      String[] keyphrases = getDefaultKeyphrasesForCategory(abstractUIPlugin, category);

      if (keyphrases == null) {
        continue;
      }
      for (int j = 0; j < keyphrases.length; j++) {
        if (keyphrases[j].isEmpty()) {
          continue;
        }
        TreeSymbol symbol = new TreeSymbol(keyphrases[j]);
        categoryTree.addChild(symbol);
      }
    }

    return keyphraseTree;
  }

  /**
   * Helper method to save a tree of keyphrases.
   */
  public static void setKeyphraseTree(AbstractUIPlugin abstractUIPlugin,TreeSymbol[] keyphraseTree) {
	  
    // Same rules as setKeywordTree: null writes nothing, and unmatched node names are ignored.
    if (keyphraseTree == null) {
      return;
    }
    
    for (int i = 0; i < keyphraseTree.length; i++) {
      String category = keyphraseTree[i].getName();
      StringBuilder keywordsSB = new StringBuilder();
      
      // An empty category is stored as ";", so reading it back gives an empty array.
      if (keyphraseTree[i].hasChildren()) {
        TreeSymbol[] keywords = keyphraseTree[i].getChildren();
        for (int j = 0; j < keywords.length; j++) {
          keywordsSB.append(keywords[j].getName());
          keywordsSB.append(";");
        }
      } else {
        keywordsSB.append(";");
      }
      
      if (category.equals(actionsCategoryName)) {
        abstractUIPlugin.getPreferenceStore().setValue(actionsKeyphrasesKey,keywordsSB.toString());
      } 
      else if (category.equals(structMembersCategoryName)) {
    	abstractUIPlugin.getPreferenceStore().setValue(structMemberKeyphrasesKey, keywordsSB.toString());
      } 
      else if (category.equals(statementsCategoryName)) {
        abstractUIPlugin.getPreferenceStore().setValue(statementsKeyphrasesKey,keywordsSB.toString());
      } 
      else if (category.equals(expressionsCategoryName)) {
        abstractUIPlugin.getPreferenceStore().setValue(expressionsKeyphrasesKey,keywordsSB.toString());
      } 
      else if (category.equals(temporalExpressionsCategoryName)) {
        // The temporal category is written to temporalKeyphrasesKey, the key that
        // getKeyphrasesForCategory reads for it.
        abstractUIPlugin.getPreferenceStore().setValue(temporalKeyphrasesKey,keywordsSB.toString());
      } 
      else if (category.equals(accessModifiersCategoryName)) {
        abstractUIPlugin.getPreferenceStore().setValue(accessModifiersKeyphrasesKey,keywordsSB.toString());
      } 
      else if (category.equals(simulatorMembersCategoryName)) {
        abstractUIPlugin.getPreferenceStore().setValue(simulatorMembersKeyphrasesKey,keywordsSB.toString());
      } 
      else if (category.equals(typesCategoryName)) {
    	abstractUIPlugin.getPreferenceStore().setValue(typesKeyphrasesKey, keywordsSB.toString());
      } 
      else if (category.equals(slnDirectivesCategoryName)) {
        	// Directive keyphrases are written whenever a node has the directives name.
        	abstractUIPlugin.getPreferenceStore().setValue(slnDirectivesKeyphrasesKey, keywordsSB.toString());
      } 
    }
  }

  /**
   * Checks if is ovm check classes.
   *
   * @return true, if is ovm check classes
   */
  public static boolean isOvmCheckClasses(AbstractUIPlugin abstractUIPlugin) {
    // Returns false if the store holds neither a value nor a registered default for the key.
    return abstractUIPlugin.getPreferenceStore().getBoolean(ovmCheckClassesKey);
  }

  /**
   * Checks if is ovm check files.
   *
   * @return true, if is ovm check files
   */
  public static boolean isOvmCheckFiles(AbstractUIPlugin abstractUIPlugin) {
    // Same read rule as isOvmCheckClasses, for the files flag.
    return abstractUIPlugin.getPreferenceStore().getBoolean(ovmCheckFilesKey);
  }

  /**
   * Sets the ovm check classes.
   *
   * @param isOnlyClasses
   *            the new ovm check classes
   */
  public static void setOvmCheckClasses(AbstractUIPlugin abstractUIPlugin,
      boolean isOnlyClasses) {
    // Writes the flag directly; isOvmCheckClasses reads it back on its next call.
    abstractUIPlugin.getPreferenceStore().setValue(ovmCheckClassesKey,
        isOnlyClasses);
  }

  /**
   * Sets the ovm check files.
   *
   * @param isOnlyFiles
   *            the new ovm check files
   */
  public static void setOvmCheckFiles(AbstractUIPlugin abstractUIPlugin,
      boolean isOnlyFiles) {
    // Counterpart of isOvmCheckFiles.
    abstractUIPlugin.getPreferenceStore().setValue(ovmCheckFilesKey, isOnlyFiles);
  }

  //Background color
  public final static RGB whiteColor = new RGB(255, 255, 255);
  //Inactive code highlight enabled
  public static final String inactiveCodeHighlightEnableKey = "inactiveCodeHighlightEnable";
  /**
   * Inactive-code highlighting starts enabled; the colour key below has no RGB default defined in
   * this class.
   */
  public static final boolean inactiveCodeHighlightEnableDefault = true;
  //Inactive code highlight color
  public static final String inactiveCodeHighlightColorKey = "inactiveCodeHighlightColor";

  /**
   * PreferenceConverter parses the colour from the string stored under backgroundColorKey, so a
   * value written through it round-trips as the same RGB.
   */
  public static final RGB getBackgroundColor(AbstractUIPlugin abstractUIPlugin) {
    return PreferenceConverter.getColor(abstractUIPlugin.getPreferenceStore(), backgroundColorKey);
  }
  //Light gray color
  public final static RGB lightGrayColor = new RGB(210, 210, 210);
  //Matching brackets preferences enabled
  public static final String matchingBracketsEnableKey = "matchingBracketsEEnable";
  /**
   * Bracket matching starts enabled; its colour default is lightGrayColorAlt.
   */
  public static final boolean matchingBracketsEnableDefault = true;
  //Matching brackets color
  public static final String matchingBracketsColorKey = "matchingBracketsEColor";
  /**
   * Same components as lightGrayColor but a separate instance, so bracket matching can change its
   * default without affecting other light-gray uses.
   */
  public static final RGB lightGrayColorAlt = new RGB(210, 210, 210);

  //Compare viewer disabling threshold
  public static final String disableCompareViewerKey = "disable.compareviewer";
  /**
   * Read back as an int by getDisableCompareViewer; if neither a value nor a default is
   * registered, getInt returns 0 instead.
   */
  public static final int disableCompareViewerDefault = 100000;
  //Code folding
  public static final String codeFoldingKey = "editor.codeFolding";
  public static final boolean codeFoldingDefault = true;
  //Number of lines
  public static final String numberOfLinesKey = "editor.numberOfLines";
  /**
   * Read back by getNumberOfLines, which also falls back to 0 if nothing is stored or registered.
   */
  public static final int numberOfLinesDefault = 10000;
  //Manual code folding
  public static final String manualCodeFoldingKey = "editor.manualCodeFolding";
  public static final boolean manualCodeFoldingDefault = true;
  // if the option is enabled only EMPTY or UNDEFINED methods are proposed for override
  public static final String overrideOnlyEmptyOrUndefinedKey = "override.methods.onlyEmptyOrUndefined";
  /**
   * When true, only methods marked EMPTY or UNDEFINED are proposed for override; the default
   * proposes all.
   */
  public static final boolean overrideOnlyEmptyOrUndefinedDefault = false;

  /**
   * Plain read of the stored int, with no range check on the value.
   */
  public static int getDisableCompareViewer(AbstractUIPlugin abstractUIPlugin) {
    return abstractUIPlugin.getPreferenceStore().getInt(disableCompareViewerKey);
  }

  /**
   * Reads the stored folding flag, not codeFoldingDefault.
   */
  public static boolean isCodeFolding(AbstractUIPlugin abstractUIPlugin) {
    return abstractUIPlugin.getPreferenceStore().getBoolean(codeFoldingKey);
  }

  /**
   * Returns the stored line count as is, with no range check.
   */
  public static int getNumberOfLines(AbstractUIPlugin abstractUIPlugin) {
    return abstractUIPlugin.getPreferenceStore().getInt(numberOfLinesKey);
  }

  /**
   * Stored manual-folding flag, false if nothing is stored or registered.
   */
  public static boolean isManualCodeFolding(AbstractUIPlugin abstractUIPlugin) {
    return abstractUIPlugin.getPreferenceStore().getBoolean(manualCodeFoldingKey);
  }

  /**
   * Read side of setOverrideOnlyEmptyOrUndefined.
   */
  public static boolean isOverrideOnlyEmptyOrUndefined(AbstractUIPlugin abstractUIPlugin) {
    return abstractUIPlugin.getPreferenceStore().getBoolean(overrideOnlyEmptyOrUndefinedKey);
  }

  public static void setOverrideOnlyEmptyOrUndefined(AbstractUIPlugin abstractUIPlugin,
      boolean isOnlyEmptyOrUndefined) {
    // Writes the flag under the same key that isOverrideOnlyEmptyOrUndefined reads.
    abstractUIPlugin.getPreferenceStore().setValue(overrideOnlyEmptyOrUndefinedKey,
            isOnlyEmptyOrUndefined);
  }

}
