/*
 * Holds the preference keys, default values and option lists of an Eclipse UI plug-in, along with
 * static getters and setters that read and write those keys. Almost every accessor goes through
 * DVTPlugin.getInstance().getLsPreferenceStore(), a JFace IPreferenceStore, so a value written by
 * one setter is what every later getter on that key returns; only the two mark-occurrence getters
 * read the store of a plugin passed in. Some methods do more than plain access: migrateTaskTags
 * and migrateDiagramExcludeFilters move older settings into the shared store; the task-tag and
 * waveform helpers treat semicolon-separated strings as parallel lists matched by index; and the
 * project-color helpers pack a map of colors into one delimited string. Most Default constants
 * only hold values, while setTaskTagsDefaults and setDefaultWaveformViewerSettings push defaults
 * into the store's default layer. The only non-final field is a private flag that limits the
 * diagram-filter migration to one run per class load.
 */
package ro.evvono.dvt.ui.preferences;

import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.klay.layered.p4nodes.NodePlacementStrategy;
import de.cau.cs.kieler.klay.layered.properties.LayerConstraint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.service.prefs.BackingStoreException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ai.ChatSendKeyPref;
import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.diagrams.BitfieldViewMode;
import ro.evvono.dvt.diagrams.DConstants;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorCommon;
import ro.evvono.dvt.diagrams.filters.DiagramFiltersUtils;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.editor.actions.TransitionLabelType;
import ro.evvono.dvt.diagrams.klay.KLayDiagramKind;
import ro.evvono.dvt.diagrams.tables.TableExportFormat;
import ro.evvono.dvt.diagrams.uml.preferences.UMLFilterClass;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyComputeStrategy;
import ro.evvono.dvt.ui.waveviewer.WaveformViewerThemes;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Every member is static, so callers use the class name directly. String and primitive constants
 * set from literals are compile-time constants that javac copies into the classes that read them,
 * so a changed value only reaches those callers once they are recompiled. Constants set from
 * method calls or enum toString, such as favoriteSearchesDefault or
 * inspectDiagramEditorLayoutDefault, are computed when this class is first initialized.
 */
public class PrefConst {
	public static final Pattern leadingSemicolonPattern = Pattern.compile("^;");

	/**
	 * Reads through a string literal that is spelled the same as
	 * copyHierarchyPathSegmentSeparatorKey, so renaming that constant does not change this lookup.
	 * A JFace store answers getString with an empty string when the key has neither a value nor a
	 * default.
	 */
	public static String getCopyHierarchyPathSegmentSeparator() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getString("copyHierarchyPathSegmentSeparator");
	}

	/**
	 * Two-character delimiter for the custom project colors string. String.split treats it as a
	 * regular expression, but it has no special characters, so it splits on the literal text ',@'.
	 * When serialized, the project name and every color number are each followed by it.
	 */
	private static final String colorSeparator = ",@";
	/**
	 * The marker is concatenated directly between filter sets in allDesignDiagramsFiltersDefault,
	 * with no newline around it, so one stored string can carry several named sets, e.g. '...using
	 * green' + 'NEW_SET' + 'Reset (predefined)...'.
	 */
	public static final String newSetMarker = "NEW_SET";
	public static final String listSeparator = ";";

	/**
	 * Key of the compiler task tags in the shared store. getCompilerTaskTagsDefault reads the
	 * default registered under this key and splits it at ';'.
	 */
	public static final String compilerTaskTagsKey = "dvt.compiler.taskTags";
	/**
	 * A semicolon-separated list of six entries: three plain tags followed by three '@'-prefixed
	 * markers. Splitting it at ';' yields one element per entry, in this order.
	 */
	public static final String defaultTaskTagsWithMacros = "FIXME;TODO;XXX;@DVT_EXPAND_MACRO_INLINE_START;@DVT_EXPAND_MACRO_INLINE_END;@DVT_EXPAND_MACRO_INLINE_ORIGINAL";

	/**
	 * These UI font and color keys carry a full package-style prefix, unlike most of the short
	 * keys further down, so none of them collides with a short key in the same store.
	 */
	public static final String buildConsoleFontKey = "ro.evvono.dvt.ui.console.buildConsoleFont";
	public static final String tooltipForegroundColorKey = "ro.evvono.dvt.ui.tooltip.foregroundColor";
	public static final String tooltipBackgroundColorKey = "ro.evvono.dvt.ui.tooltip.backgroundColor";
	public static final String notificationForegroundColorKey = "ro.evvono.dvt.ui.notification.foregroundColor";
	public static final String notificationBackgroundColorKey = "ro.evvono.dvt.ui.notification.backgroundColor";
	public static final String settingsManagementCustomPragmasForegroundColorKey = "ro.evvono.dvt.ui.prefpages.settingsManagementCustomPragmasForegroundColor";
	public static final String filterForegroundColorKey = "ro.evvono.dvt.ui.filter.foregroundColor";
	public static final String filterBackgroundColorKey = "ro.evvono.dvt.ui.filter.backgroundColor";
	public static final String filterEmptyBackgroundColorKey = "ro.evvono.dvt.ui.filter.emptyBackgroundColor";
	public static final String breadcrumbBackgroundColorKey = "ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor";

	/**
	 * The constant spelled the same as the literal that getCopyHierarchyPathSegmentSeparator
	 * reads.
	 */
	public static final String copyHierarchyPathSegmentSeparatorKey = "copyHierarchyPathSegmentSeparator";
	/**
	 * This is plain text. Passed to String.split, '.' would act as a regular expression that
	 * matches any character, so a split on it must quote it.
	 */
	public static final String dotSeparator = ".";

	public static final String specadorPreferenceFileKey = "specadorPreferenceFile";

	/**
	 * ==============================================================================
	 * content assist settings page
	 * ==============================================================================
	 */
	public static final String caIgnoreCaseKey = "ca.ignore_case";

	/**
	 * The content-assist delay is stored as an int. Here, as throughout the class, a String key is
	 * paired with a typed default that has the same stem, so the key caDelayTriggerKey goes with
	 * the int caDelayTriggerDefault.
	 */
	public static final String caDelayTriggerKey = "ca.delay_trigger";
	public static final int caDelayTriggerDefault = 200;

	public static final String caCharsTriggerKey = "ca.chars_trigger";
	public static final String caCamelCaseKey = "ca.camel_case";
	public static final String caPrefixMatchKey = "ca.prefix_match";
	/**
	 * The key starts with 'editor.' rather than 'ca.', so a search for 'ca.' keys does not find
	 * this setting.
	 */
	public static final String disableAutoCompleteKey = "editor.disable_auto_complete";
	public static final boolean disableAutoCompleteDefault = false;

	/**
	 * Of these completion-insertion keys, only the named-arguments key has an accessor in this
	 * class, isCaInsertNamedArguments, which reads it from the shared store.
	 */
	public static final String caAutoInsertSingleKey = "ca.auto_insert_single";
	public static final boolean caAutoInsertSingleDefault = false;
	public static final String caInsertNamedArgumentsKey = "ca.insert_named_arguments";
	public static final boolean caInsertNamedArgumentsDefault = false;
	public static final String caInsertOptionalArgumentsKey = "ca.insert_optional_arguments";
	public static final String caMultiLineNamedArgumentsKey = "ca.multi_line_named_arguments";
	public static final String caMultiLineOrderedArgumentsKey = "ca.multi_line_ordered_arguments";
	public static final String caGeneratedCommentsKey = "ca.generated.comments";

	/**
	 * ==============================================================================
	 * Spelling settings page
	 * ==============================================================================
	 */
	public static final String spellingIgnoreDigitsKey = "spelling_ignore_digits";
	/**
	 * The spelling keys use flat underscore names with no dotted section prefix, unlike the 'ca.'
	 * and 'format.' keys of the other pages.
	 */
	public static final String spellingIgnoreMixedKey = "spelling_ignore_mixed";
	public static final String spellingIgnoreSentenceKey = "spelling_ignore_sentence";
	public static final String spellingIgnoreUpperKey = "spelling_ignore_upper";
	public static final String spellingLocaleKey = "spelling_locale";
	public static final String spellingProposalThresholdKey = "spelling_proposal_threshold";
	public static final String spellingUserDictionaryKey = "spelling_user_dictionary";
	public static final String spellingMaxReportedErrorsKey = "spelling_max_reported_errors";

	/**
	 * ==============================================================================
	 * Documentation formatter settings page
	 * ==============================================================================
	 */
	public static final String[] commentFormatPreferenceNames = { DVTComment.CommentFormat.AUTO.getPreferenceName(), // Auto
			DVTComment.CommentFormat.MARKDOWN.getPreferenceName(), // Markdown
			DVTComment.CommentFormat.JAVADOC.getPreferenceName(), // Javadoc
			DVTComment.CommentFormat.NATURAL_DOCS.getPreferenceName(), // NaturalDocs
			DVTComment.CommentFormat.OLD_VERBATIM.getPreferenceName(), // Old
																		// Verbatim
	};

	/**
	 * The markup language is stored as plain text. getTooltipMarkupLanguage and
	 * setTooltipMarkupLanguage read and write it without validation, so any string a caller passes
	 * is kept as it is.
	 */
	public static final String tooltipMarkupLanguageKey = "tooltipMarkupLanguage";
	public static final String markupLanguageLabel = "Markup language";
	public static final String tooltipSizeKey = "tooltip.size";
	public static final int tooltipSizeDefault = 30000;
	/**
	 * This and the next constant are user-visible label text, not keys, although the radix label
	 * is also used as a key below.
	 */
	public static final String displayParameterDefaultLabel = "Display parameter default value alongside actual value";
	public static final boolean displayParameterDefaultValueDefault = false;

	/**
	 * getParameterValueRadix uses this label text as its store key, so editing the wording changes
	 * which stored value that method reads.
	 */
	public static final String chooseRadixLabel = "Choose radix for parameter actual value";
	/**
	 * These three labels are the exact strings that getParameterValueRadix compares against. In
	 * array order they stand for bases 2, 10 and 16.
	 */
	public static final String[] radixLabels = { "Base 2", "Base 10", "Base 16" };

	/**
	 * Returns the stored string, or an empty string when the key has neither a value nor a
	 * default, which is how JFace stores answer getString.
	 */
	public static String getTooltipMarkupLanguage() {
		return (DVTPlugin.getInstance().getLsPreferenceStore().getString(tooltipMarkupLanguageKey));
	}

	public static void setTooltipMarkupLanguage(String markupLang) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(tooltipMarkupLanguageKey, markupLang);
	}

	/**
	 * Maps the stored radix label to a number by exact, case-sensitive comparison: 'Base 2' gives
	 * 2, 'Base 10' gives 10 and 'Base 16' gives 16. Any other text, including the empty string of
	 * an unset key, also gives 16.
	 */
	public static int getParameterValueRadix() {
		// The lookup key is chooseRadixLabel, the label text itself, not a dotted key.
		String s = DVTPlugin.getInstance().getLsPreferenceStore().getString(chooseRadixLabel);
		if ("Base 2".equals(s)) {
			return 2;
		} else if ("Base 10".equals(s)) {
			return 10;
		} else if ("Base 16".equals(s)) {
			return 16;
		}
		// Fallback for unmatched text. For example, 'base 10' in lower case does not equal 'Base
		// 10', so it returns 16, the same result as 'Base 16'.
		return 16;
	}

	/**
	 * ==============================================================================
	 * Naming conventions settings page
	 * ==============================================================================
	 */
	public static final String[] vlogConventionKinds = { "C_ROUTINE", "COVER_ITEM", "ENUM_ITEM", "EVENT", "FIELD",
			"LIST_FIELD", "MACRO_PATTERN", "METHOD", "METHOD_TYPE", "PACKAGE", "PREPROC_DEFINE", "SEQUENCE", "STRUCT",
			"TCM", "TYPE", "UNIT", "VARIABLE", "ANY" };

	/**
	 * The kinds are uppercase tokens of the same form as the kind attributes in the XML strings
	 * below, such as kind="SIGNAL". Each of the kind lists ends with ANY.
	 */
	public static final String[] systemVerilogConventionKinds = { "ACTION", "C_ROUTINE", "CHILD", "COMPONENT",
			"CONSTRAINT", "COVER_ITEM", "ENUM_ITEM", "EVENT", "FIELD", "LIST_FIELD", "MACRO_PATTERN", "METHOD",
			"METHOD_TYPE", "PACKAGE", "PREPROC_DEFINE", "SEQUENCE", "STRUCT", "TCM", "TOKEN", "TYPE", "UNIT",
			"VARIABLE", "ANY" };

	/**
	 * Seventeen VHDL kinds. Every kind attribute used in vhdlConventionsXml (SIGNAL, VARIABLE,
	 * TYPE, ANY, ARCHITECTURE, ENTITY, COMPONENT, CONSTANT, the three PORT_ kinds and GENERIC)
	 * appears in this list.
	 */
	public static final String[] vhdlConventionKinds = { "ARCHITECTURE", "ARGUMENT", "COMPONENT", "CONSTANT", "ENTITY",
			"FUNCTION", "GENERIC", "PACKAGE", "PORT_INOUT", "PORT_INPUT", "PORT_OUTPUT", "PROCEDURE", "PROCESS",
			"SIGNAL", "TYPE", "VARIABLE", "ANY" };

	/**
	 * Twenty-seven PSS kinds. Every kind attribute used in pssConventionsXml appears here,
	 * including both POOL_OF_FLOW and POOL_OF_RESOURCE.
	 */
	public static final String[] pssConventionKinds = { "ACTION", "ACTION_INPUT", "ACTION_OUTPUT", "BUFFER",
			"COMPONENT", "CONSTANT", "CONSTRAINT", "COVERCROSS", "COVERGROUP", "COVERPOINT", "ENUM_ITEM", "ENUM_TYPE",
			"FIELD", "FUNCTION", "FUNCTION_ARGUMENT", "LOCK", "PACKAGE", "POOL_OF_FLOW", "POOL_OF_RESOURCE", "RESOURCE",
			"SHARE", "STATE", "STRUCT", "STREAM", "SYMBOL", "TYPEDEF", "ANY" };
	/**
	 * Holds the same 27 kinds in the same order as pssConventionKinds, but as a separate array
	 * object, so assigning into one array leaves the other unchanged.
	 */
	public static final String[] pssConventionKindsAlt = { "ACTION", "ACTION_INPUT", "ACTION_OUTPUT", "BUFFER",
			"COMPONENT", "CONSTANT", "CONSTRAINT", "COVERCROSS", "COVERGROUP", "COVERPOINT", "ENUM_ITEM", "ENUM_TYPE",
			"FIELD", "FUNCTION", "FUNCTION_ARGUMENT", "LOCK", "PACKAGE", "POOL_OF_FLOW", "POOL_OF_RESOURCE", "RESOURCE",
			"SHARE", "STATE", "STRUCT", "STREAM", "SYMBOL", "TYPEDEF", "ANY" };

	/**
	 * The two values allowed for a convention's match attribute. Every convention in the XML
	 * strings below uses one of them.
	 */
	public static final String[] conventionMatchModes = { "POSITIVE", "NEGATIVE" };

	/**
	 * The default convention sets are stored as raw XML. Each regex sits as element text, and
	 * quotes inside descriptions are escaped as &quot; so the attributes stay well formed. Every
	 * convention starts disabled.
	 */
	public static final String vhdlConventionsXml = "" + "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
			+ "<!DOCTYPE conventions PUBLIC " + "\"-//DVT//name_convention\" \"name_convention.dtd\">"
			+ "<conventions version=\"1\">"
			+ "<convention description=\"Matches any identifier starting with an uppercase letter followed by any character.\" enabled=\"false\" kind=\"SIGNAL\" language=\"VHDL\" match=\"POSITIVE\" name=\"SIGNAL_UPPERCASE_START\">"
			+ "^[A-Z].*" + "</convention>"
			+ "<convention description=\"Matches any identifier starting with a lowercase letter followed by any character.\" enabled=\"false\" kind=\"VARIABLE\" language=\"VHDL\" match=\"POSITIVE\" name=\"VARIABLE_LOWERCASE_START\">"
			+ "^[a-z].*" + "</convention>"
			+ "<convention description=\"Matches any identifier starting with a lowercase letter followed by any character.\" enabled=\"false\" kind=\"TYPE\" language=\"VHDL\" match=\"POSITIVE\" name=\"TYPE_LOWERCASE_START\">"
			+ "^[a-z].*" + "</convention>"
			+ "<convention description=\"Matches any identifier containing from 1 to 24 characters.\" enabled=\"false\" kind=\"ANY\" language=\"VHDL\" match=\"POSITIVE\" name=\"IDENTIFIER_LENGTH\">"
			+ ".{1,24}" + "</convention>"
			+ "<convention description=\"Matches any identifier starting with an uppercase letter followed by any character.\" enabled=\"false\" kind=\"ARCHITECTURE\" language=\"VHDL\" match=\"POSITIVE\" name=\"ARCHITECTURE_UPPERCASE_START\">"
			+ "^[A-Z].*" + "</convention>"
			+ "<convention description=\"Matches any identifier starting with an uppercase letter followed by any character.\" enabled=\"false\" kind=\"ENTITY\" language=\"VHDL\" match=\"POSITIVE\" name=\"ENTITY_UPPERCASE_START\">"
			+ "^[A-Z].*" + "</convention>"
			+ "<convention description=\"Matches any identifier starting with an uppercase letter followed by any character.\" enabled=\"false\" kind=\"COMPONENT\" language=\"VHDL\" match=\"POSITIVE\" name=\"COMPONENT_UPPERCASE_START\">"
			+ "^[A-Z].*" + "</convention>"
			+ "<convention description=\"Matches any identifier starting with an uppercase letter followed by uppercase letters, digits or '_'.\" enabled=\"false\" kind=\"CONSTANT\" language=\"VHDL\" match=\"POSITIVE\" name=\"CONSTANT_ALL_UPPERCASE\">"
			+ "[A-Z][A-Z0-9_]*" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_pi&quot;.\" enabled=\"false\" kind=\"PORT_INPUT\" language=\"VHDL\" match=\"POSITIVE\" name=\"INPUT_PORT_PI_SUFFIX\">"
			+ "(?i).*_pi$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_pio&quot;.\" enabled=\"false\" kind=\"PORT_INOUT\" language=\"VHDL\" match=\"POSITIVE\" name=\"INOUT_PORT_PIO_SUFFIX\">"
			+ "(?i).*_pio$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_po&quot;.\" enabled=\"false\" kind=\"PORT_OUTPUT\" language=\"VHDL\" match=\"POSITIVE\" name=\"OUTPUT_PORT_PO_SUFFIX\">"
			+ "(?i).*_po$" + "</convention>"
			+ "<convention description=\"Matches any identifier containing any character, except for &quot;_&quot;.\" enabled=\"false\" kind=\"GENERIC\" language=\"VHDL\" match=\"POSITIVE\" name=\"NO_UNDERLINE_IN_GENERIC\">"
			+ "[^_]*" + "</convention>" + "</conventions>";

	/**
	 * Five rules. Three are NEGATIVE rules of kind ANY for the prefixes '_', 'sn_' and 'vr_', and
	 * two are POSITIVE suffix rules: '_t' for TYPE and '_u' for UNIT. The language attribute value
	 * 'e Language' contains a space. Some attributes are separated by two spaces, which XML treats
	 * the same as one.
	 */
	public static final String eLanguageConventionsXml = "" + "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
	        + "<!DOCTYPE conventions PUBLIC "
	        + "\"-//DVT//name_convention\" \"name_convention.dtd\">"
	        + "<conventions version=\"1\">"
	        + "<convention description=\"Matches any identifier starting with an underscore followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"e Language\"  match=\"NEGATIVE\" name=\"NO_UNDERSCORE_PREFIX\">"
	        + "^_.*$" + "</convention>"
	        + "<convention description=\"Matches any identifier starting with &quot;sn_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"e Language\"  match=\"NEGATIVE\" name=\"NO_SN_PREFIX\">"
	        + "^sn_.*$" + "</convention>"
	        + "<convention description=\"Matches any identifier starting with &quot;vr_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"e Language\"  match=\"NEGATIVE\" name=\"NO_VR_PREFIX\">"
	        + "^vr_.*$" + "</convention>"
	        + "<convention description=\"Matches any identifier ending in &quot;_t&quot;.\" enabled=\"false\" kind=\"TYPE\" language=\"e Language\"  match=\"POSITIVE\" name=\"TYPE_POSTFIX\">"
	        + "^.*_t$" + "</convention>"
	        + "<convention description=\"Matches any identifier ending in &quot;_u&quot;.\" enabled=\"false\" kind=\"UNIT\" language=\"e Language\" match=\"POSITIVE\" name=\"UNIT_POSTFIX\">"
	        + "^.*_u$" + "</convention>" + "</conventions>";

	/**
	 * Same five rules and regular expressions as eLanguageConventionsXml, with only the language
	 * attribute changed to 'SLN'. Each of these four strings is a separate literal, so an edit to
	 * one rule does not reach the others.
	 */
	public static final String slnConventionsXml = "" + "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
	        + "<!DOCTYPE conventions PUBLIC "
	        + "\"-//DVT//name_convention\" \"name_convention.dtd\">"
	        + "<conventions version=\"1\">"
	        + "<convention description=\"Matches any identifier starting with an underscore followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SLN\"  match=\"NEGATIVE\" name=\"NO_UNDERSCORE_PREFIX\">"
	        + "^_.*$" + "</convention>"
	        + "<convention description=\"Matches any identifier starting with &quot;sn_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SLN\"  match=\"NEGATIVE\" name=\"NO_SN_PREFIX\">"
	        + "^sn_.*$" + "</convention>"
	        + "<convention description=\"Matches any identifier starting with &quot;vr_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SLN\"  match=\"NEGATIVE\" name=\"NO_VR_PREFIX\">"
	        + "^vr_.*$" + "</convention>"
	        + "<convention description=\"Matches any identifier ending in &quot;_t&quot;.\" enabled=\"false\" kind=\"TYPE\" language=\"SLN\"  match=\"POSITIVE\" name=\"TYPE_POSTFIX\">"
	        + "^.*_t$" + "</convention>"
	        + "<convention description=\"Matches any identifier ending in &quot;_u&quot;.\" enabled=\"false\" kind=\"UNIT\" language=\"SLN\" match=\"POSITIVE\" name=\"UNIT_POSTFIX\">"
	        + "^.*_u$" + "</convention>" + "</conventions>";

	/**
	 * The same five-rule set again, with language 'SDL'. As in its siblings, '^.*_t$' requires the
	 * identifier to end exactly in '_t', so 'my_type' does not match.
	 */
	public static final String sdlConventionsXml = "" + "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
	        + "<!DOCTYPE conventions PUBLIC "
	        + "\"-//DVT//name_convention\" \"name_convention.dtd\">"
	        + "<conventions version=\"1\">"
	        + "<convention description=\"Matches any identifier starting with an underscore followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SDL\"  match=\"NEGATIVE\" name=\"NO_UNDERSCORE_PREFIX\">"
	        + "^_.*$" + "</convention>"
	        + "<convention description=\"Matches any identifier starting with &quot;sn_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SDL\"  match=\"NEGATIVE\" name=\"NO_SN_PREFIX\">"
	        + "^sn_.*$" + "</convention>"
	        + "<convention description=\"Matches any identifier starting with &quot;vr_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SDL\"  match=\"NEGATIVE\" name=\"NO_VR_PREFIX\">"
	        + "^vr_.*$" + "</convention>"
	        + "<convention description=\"Matches any identifier ending in &quot;_t&quot;.\" enabled=\"false\" kind=\"TYPE\" language=\"SDL\"  match=\"POSITIVE\" name=\"TYPE_POSTFIX\">"
	        + "^.*_t$" + "</convention>"
	        + "<convention description=\"Matches any identifier ending in &quot;_u&quot;.\" enabled=\"false\" kind=\"UNIT\" language=\"SDL\" match=\"POSITIVE\" name=\"UNIT_POSTFIX\">"
	        + "^.*_u$" + "</convention>" + "</conventions>";

	/**
	 * The same five-rule set with language 'MSDL'. The prefix rules are anchored with '^', so
	 * 'data_sn_x' does not match '^sn_.*$' even though it contains 'sn_'.
	 */
	public static final String msdlConventionsXml = "" + "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
	        + "<!DOCTYPE conventions PUBLIC "
	        + "\"-//DVT//name_convention\" \"name_convention.dtd\">"
	        + "<conventions version=\"1\">"
	        + "<convention description=\"Matches any identifier starting with an underscore followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"MSDL\"  match=\"NEGATIVE\" name=\"NO_UNDERSCORE_PREFIX\">"
	        + "^_.*$" + "</convention>"
	        + "<convention description=\"Matches any identifier starting with &quot;sn_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"MSDL\"  match=\"NEGATIVE\" name=\"NO_SN_PREFIX\">"
	        + "^sn_.*$" + "</convention>"
	        + "<convention description=\"Matches any identifier starting with &quot;vr_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"MSDL\"  match=\"NEGATIVE\" name=\"NO_VR_PREFIX\">"
	        + "^vr_.*$" + "</convention>"
	        + "<convention description=\"Matches any identifier ending in &quot;_t&quot;.\" enabled=\"false\" kind=\"TYPE\" language=\"MSDL\"  match=\"POSITIVE\" name=\"TYPE_POSTFIX\">"
	        + "^.*_t$" + "</convention>"
	        + "<convention description=\"Matches any identifier ending in &quot;_u&quot;.\" enabled=\"false\" kind=\"UNIT\" language=\"MSDL\" match=\"POSITIVE\" name=\"UNIT_POSTFIX\">"
	        + "^.*_u$" + "</convention>" + "</conventions>";

	/**
	 * Nineteen POSITIVE rules. POOL_OF_FLOW and POOL_OF_RESOURCE share the pattern '.*_pool$', and
	 * ENUM_ITEM and CONSTANT share '[A-Z][A-Z0-9_]*', so an identifier such as 'MAX_LEN' satisfies
	 * both uppercase rules. Because '$' anchors the end, '.*_st$' does not match 'x_str', which
	 * only the STREAM rule '.*_str$' matches.
	 */
	public static final String pssConventionsXml = "" + "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
			+ "<!DOCTYPE conventions PUBLIC "
			+ "\"-//DVT//name_convention\" \"name_convention.dtd\">" + "<conventions version=\"1\">"
			+ "<convention description=\"Matches any identifier ending in &quot;_a&quot;.\" enabled=\"false\" kind=\"ACTION\" language=\"PSS\"  match=\"POSITIVE\" name=\"ACTION_SUFFIX\">"
			+ ".*_a$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_i&quot;.\" enabled=\"false\" kind=\"ACTION_INPUT\" language=\"PSS\" match=\"POSITIVE\" name=\"ACTION_INPUT_SUFFIX\">"
			+ ".*_i$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_o&quot;.\" enabled=\"false\" kind=\"ACTION_OUTPUT\" language=\"PSS\" match=\"POSITIVE\" name=\"ACTION_OUTPUT_SUFFIX\">"
			+ ".*_o$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_buff&quot;.\" enabled=\"false\" kind=\"BUFFER\" language=\"PSS\" match=\"POSITIVE\" name=\"BUFFER_SUFFIX\">"
			+ ".*_buff$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_c&quot;.\" enabled=\"false\" kind=\"COMPONENT\" language=\"PSS\" match=\"POSITIVE\" name=\"COMPONENT_SUFFIX\">"
			+ ".*_c$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_ct&quot;.\" enabled=\"false\" kind=\"CONSTRAINT\" language=\"PSS\" match=\"POSITIVE\" name=\"CONSTRAINT_SUFFIX\">"
			+ ".*_ct$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_e&quot;.\" enabled=\"false\" kind=\"ENUM_TYPE\" language=\"PSS\" match=\"POSITIVE\" name=\"ENUM_TYPE_SUFFIX\">"
			+ ".*_e$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_lk&quot;.\" enabled=\"false\" kind=\"LOCK\" language=\"PSS\" match=\"POSITIVE\" name=\"LOCK_SUFFIX\">"
			+ ".*_lk$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_sh&quot;.\" enabled=\"false\" kind=\"SHARE\" language=\"PSS\" match=\"POSITIVE\" name=\"SHARE_SUFFIX\">"
			+ ".*_sh$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_st&quot;.\" enabled=\"false\" kind=\"STATE\" language=\"PSS\" match=\"POSITIVE\" name=\"STATE_SUFFIX\">"
			+ ".*_st$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_str&quot;.\" enabled=\"false\" kind=\"STREAM\" language=\"PSS\" match=\"POSITIVE\" name=\"STREAM_SUFFIX\">"
			+ ".*_str$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_pool&quot;.\" enabled=\"false\" kind=\"POOL_OF_FLOW\" language=\"PSS\" match=\"POSITIVE\" name=\"POOL_OF_FLOW_SUFFIX\">"
			+ ".*_pool$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_pool&quot;.\" enabled=\"false\" kind=\"POOL_OF_RESOURCE\" language=\"PSS\" match=\"POSITIVE\" name=\"POOL_OF_RESOURCE_SUFFIX\">"
			+ ".*_pool$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_sym&quot;.\" enabled=\"false\" kind=\"SYMBOL\" language=\"PSS\" match=\"POSITIVE\" name=\"SYMBOL_SUFFIX\">"
			+ ".*_sym$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_r&quot;.\" enabled=\"false\" kind=\"RESOURCE\" language=\"PSS\" match=\"POSITIVE\" name=\"RESOURCE_SUFFIX\">"
			+ ".*_r$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_s&quot;.\" enabled=\"false\" kind=\"STRUCT\" language=\"PSS\" match=\"POSITIVE\" name=\"STRUCT_SUFFIX\">"
			+ ".*_s$" + "</convention>"
			+ "<convention description=\"Matches any identifier ending in &quot;_t&quot;.\" enabled=\"false\" kind=\"TYPEDEF\" language=\"PSS\" match=\"POSITIVE\" name=\"TYPEDEF_SUFFIX\">"
			+ ".*_t$" + "</convention>"
			+ "<convention description=\"Matches any identifier that contains only uppercase characters.\" enabled=\"false\" kind=\"ENUM_ITEM\" language=\"PSS\" match=\"POSITIVE\" name=\"ENUM_ITEM_UPPERCASE\">"
			+ "[A-Z][A-Z0-9_]*" + "</convention>"
			+ "<convention description=\"Matches any identifier that contains only uppercase characters.\" enabled=\"false\" kind=\"CONSTANT\" language=\"PSS\" match=\"POSITIVE\" name=\"CONSTANT_UPPERCASE\">"
			+ "[A-Z][A-Z0-9_]*" + "</convention>" + "</conventions>";

	public static final String markOccurrencesKey = "markOccurrences";

	public static final String[] vendorNames = { "Questa", "VCS", "IUS", "Specman", "Quartus", "SpyGlass", "OVM",
			"UVM", "VMM", "UVVM", "OSVVM", "Xilinx", "GCC", "PowerArtist", "DVT" };

	/**
	 * Three severity names, in the order ERROR, WARNING, NOTE.
	 */
	public static final String[] messageSeverityNames = { "ERROR", "WARNING", "NOTE" };

	public static final String showAliasNameKey = "semantic.show.alias.name";
	public static final boolean showAliasNameDefault = false;

	/**
	 * ==============================================================================
	 * inspect settings
	 * ==============================================================================
	 */
	public static final String inspectFileInfoEnableKey = "inspect.file_info_enable";
	/**
	 * The inspect keys use an 'inspect.' prefix. Both enable flags default to true.
	 */
	public static final boolean inspectFileInfoEnableDefault = true;
	public static final String inspectFileInfoColorKey = "inspect.file_info_color";
	public static final String inspectContextEnableKey = "inspect.context_enable";
	public static final boolean inspectContextEnableDefault = true;
	public static final String inspectContextColorKey = "inspect.context_color";
	/**
	 * The default is an SWT RGB, a plain value object with components 255, 255 and 216, not a
	 * Color, so creating it allocates no operating-system resource.
	 */
	public static final RGB inspectContextDefaultColor = new RGB(255, 255, 216);
	public static final String inspectDiagramEditorLayoutKey = "inspect.diagram_editor_layout";
	/**
	 * Stores the toString text of the enum constant HIDDEN. Whoever reads this key gets a String
	 * and has to convert it back to the enum.
	 */
	public static final String inspectDiagramEditorLayoutDefault = DDiagramEditorCommon.InspectLayout.HIDDEN.toString();
	public static final String inspectContextLinesKey = "inspect.context.lines";
	public static final int inspectContextLinesDefault = 3;
	public static final String inspectMaxFileSizeKey = "inspect.max.file.size";
	/**
	 * 1024 * 1024 * 100 evaluates to 104,857,600, well below Integer.MAX_VALUE (2,147,483,647), so
	 * the int product does not overflow.
	 */
	public static final int inspectMaxFileSizeDefault = 1024 * 1024 * 100;

	public static final String syncEditorAndUiKey = "syncEditorAndUI";
	public static final boolean syncEditorAndUiDefault = true;

	/**
	 * ==============================================================================
	 * Appearance settings page
	 * ==============================================================================
	 */
	public static final String colorThemeKey = "colorTheme";

	/**
	 * Each highlight feature is a pair of keys, an Enable switch and a Color value, e.g.
	 * inactiveCodeHighlightEnableKey with inactiveCodeHighlightColorKey.
	 */
	public static final String inactiveCodeHighlightEnableKey = "inactiveCodeHighlightEnable";
	public static final String inactiveCodeHighlightColorKey = "inactiveCodeHighlightColor";

	public static final String protectedCodeHighlightEnableKey = "protectedCodeHighlightEnable";
	public static final String protectedCodeHighlightColorKey = "protectedCodeHighlightColor";

	public static final String inactiveGenerateBranchHighlightEnableKey = "inactiveGenerateBranchHighlightEnable";
	public static final String inactiveGenerateBranchHighlightColorKey = "inactiveGenerateBranchHighlightColor";

	public static final String pvlogPreprocCodeHighlightEnableKey = "pvlogPreprocCodeHighlightEnable";
	public static final String pvlogPreprocCodeHighlightColorKey = "pvlogPreprocCodeHighlightColor";

	public static final String pvlogGeneratedCodeHighlightEnableKey = "pvlogGeneratedCodeHighlightEnable";
	public static final String pvlogGeneratedCodeHighlightColorKey = "pvlogGeneratedCodeHighlightColor";

	/**
	 * The field names spell 'Occurrences' but the stored key text spells 'Occurences'. The key
	 * text is what is persisted, so renaming a field keeps stored values reachable, while editing
	 * the string would leave existing values under the old key.
	 */
	public static final String markOccurrencesNumberOfLinesKey = "editor.markOccurencesNumberOfLines";
	public static final String markOccurrencesNumberOfMatchesKey = "editor.markOccurencesNumberOfMatches";
	public static final String markOccurrencesNumberOfMatchesPerLineKey = "editor.markOccurencesNumberOfMatchesPerLine";

	public static final String markOccurrencesMatchPartialWordsKey = "editor.markOccurencesMatchPartialWords";

	/**
	 * The defaults are 10000 lines, 1500 matches and 100 matches per line. They are ints and are
	 * read back with getInt.
	 */
	public static final int markOccurrencesNumberOfLinesDefault = 10000;
	public static final int markOccurrencesNumberOfMatchesDefault = 1500;
	public static final int markOccurrencesNumberOfMatchesPerLineDefault = 100;

	public static final boolean markOccurrencesMatchPartialWordsDefault = false;

	/**
	 * The persisted key text is 'editor.maxiumSizeOfFile'. As with the keys above, this exact
	 * string is what locates values already saved.
	 */
	public static final String maxFileSizeKey = "editor.maxiumSizeOfFile";

	public static final float editorScaleDefault = 25f;
	/**
	 * Unlike the rest of the class, this reads the preference store of the plugin passed in rather
	 * than DVTPlugin's shared store, so the same key can hold a different value for each plugin.
	 * getInt returns 0 when the key has neither a value nor a default.
	 */
	public static int getMarkOccurrencesNumberOfLines(AbstractUIPlugin plugin) {
		return plugin.getPreferenceStore().getInt(markOccurrencesNumberOfLinesKey);
	}

	/**
	 * Same per-plugin lookup as getMarkOccurrencesNumberOfLines, for the limit on matches.
	 */
	public static int getMarkOccurrencesNumberOfMatches(AbstractUIPlugin plugin) {
		return plugin.getPreferenceStore().getInt(markOccurrencesNumberOfMatchesKey);
	}

	/**
	 * Reads only the registered default, ignoring any user value, and splits it at ';'. With no
	 * default registered, getDefaultString yields an empty string, and split returns a one-element
	 * array holding '', unlike getTaskTags, which returns an empty array in that case.
	 */
	public static String[] getCompilerTaskTagsDefault() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getDefaultString(compilerTaskTagsKey).split(";");
	}

	/**
	 * ==============================================================================
	 * Task tags settings page and leftover
	 * ==============================================================================
	 */

	public static final String emacsCommandKey = "emacs.command";
	public static final String emacsCommandName = "emacs";

	/**
	 * The index order Low=0, Normal=1, High=2 is what getTaskTagPriorityIndex returns, so
	 * reordering these names changes every index it reports.
	 */
	public static final String[] taskTagPriorityNames = new String[] { "Low", "Normal", "High" };
	public static final String taskTagsKey = "taskTags";
	public static final String defaultTaskTags = "TODO;FIXME;XXX;HINT";
	public static final String taskTagsPrioritiesKey = "taskTagsPriorities";
	/**
	 * Must have as many entries as defaultTaskTags, because getTaskTagPriority walks both lists by
	 * index and stops at the shorter one.
	 */
	public static final String defaultTaskTagsPriorities = "Normal;High;Low;Low";
	/**
	 * The case flag defaults to false, so getTaskTagPriority compares tags with equalsIgnoreCase
	 * until a user turns the flag on. The hide flag also defaults to false.
	 */
	public static final String taskTagsCaseKey = "taskTagsCase";
	public static final boolean taskTagsCaseDefault = false;
	public static final String taskTagsHideKey = "taskTagsHide";
	public static final boolean taskTagsHideDefault = false;

	public static final String typesViewSortByTypeKey = "typesViewSortByType";
	public static final boolean typesViewSortByTypeDefault = true;

	public static final String typesViewSyncWithHierarchyKey = "typesViewSyncWithHierarchy";
	public static final String typesViewShowPortsKey = "typesview.showPorts";
	public static final String typesViewShowPortsBelowKey = "typesview.showPortsBelow";

	public static final boolean typesViewShowPortsDefault = true;
	public static final boolean typesViewShowPortsBelowDefault = false;
	public static final boolean typesViewSyncWithHierarchyDefault = true;
	/**
	 * The guiFilters switch defaults to true. Each Hide key below that has a Default constant is
	 * paired with it by name.
	 */
	public static final String guiFiltersKey = "guiFilters";
	public static final boolean guiFiltersDefault = true;

	/**
	 * All hide-library defaults in this group are true except
	 * guiFiltersHidePrecompiledDatabasesDefault, which is false.
	 */
	public static final String guiFiltersHideOvmLibraryKey = "guiFiltersHideOVMLibrary";
	public static final boolean guiFiltersHideOvmLibraryDefault = true;

	public static final String guiFiltersHideUvmLibraryKey = "guiFiltersHideUVMLibrary";
	public static final boolean guiFiltersHideUvmLibraryDefault = true;

	public static final String guiFiltersHideVmmLibraryKey = "guiFiltersHideVMMLibrary";
	public static final boolean guiFiltersHideVmmLibraryDefault = true;

	public static final String guiFiltersHideXilinxLibrariesKey = "guiFiltersHideXilinxLibraries";
	public static final boolean guiFiltersHideXilinxLibrariesDefault = true;

	public static final String guiFiltersHidePerspecLibrariesKey = "guiFiltersHidePerspecLibraries";
	public static final String guiFiltersHideCSystemHeadersKey = "guiFiltersHideCSystemHeaders";
	public static final boolean guiFiltersHideCSystemHeadersDefault = true;

	public static final String guiFiltersHidePsscHeadersKey = "guiFiltersHidePSSCHeaders";
	public static final boolean guiFiltersHidePsscHeadersDefault = true;

	public static final String guiFiltersHideSystemCHeadersKey = "guiFiltersHideSystemCHeaders";
	public static final boolean guiFiltersHideSystemCHeadersDefault = true;

	public static final String guiFiltersHidePrecompiledDatabasesKey = "guiFiltersHidePrecompiledDatabases";
	public static final boolean guiFiltersHidePrecompiledDatabasesDefault = false;

	/**
	 * ==============================================================================
	 * Outline settings page
	 * ==============================================================================
	 */
	public static final String outlineShowMethodsKey = "outline.show_methods";
	/**
	 * The outline flags use keys of the form 'outline.show_<element>', each paired with a Default.
	 * Every show default in this section is true.
	 */
	public static final boolean outlineShowMethodsDefault = true;
	public static final String outlineShowFieldsKey = "outline.show_fields";
	public static final boolean outlineShowFieldsDefault = true;
	public static final String outlineShowEventsKey = "outline.show_events";
	public static final boolean outlineShowEventsDefault = true;

	public static final String outlineShowOnEventKey = "outline.show_onevent";
	public static final boolean outlineShowOnEventDefault = true;

	public static final String outlineShowMacrosKey = "outline.show_macros";
	public static final boolean outlineShowMacrosDefault = true;

	public static final String outlineShowCoverdefsKey = "outline.show_coverdefs";
	public static final boolean outlineShowCoverdefsDefault = true;

	public static final String outlineShowAssertsKey = "outline.show_asserts";
	public static final boolean outlineShowAssertsDefault = true;

	public static final String outlineShowExpectsKey = "outline.show_expects";
	public static final boolean outlineShowExpectsDefault = true;

	public static final String outlineShowMethodTypesKey = "outline.show_methodtypes";
	public static final boolean outlineShowMethodTypesDefault = true;

	public static final String outlineShowStructsKey = "outline.show_structs";
	public static final boolean outlineShowStructsDefault = true;

	public static final String outlineShowCovergroupsKey = "outline.show_covergroups";
	public static final boolean outlineShowCovergroupsDefault = true;

	// sv specific
	public static final String outlineShowInterfacesKey = "outline.show_interfaces";
	public static final boolean outlineShowInterfacesDefault = true;

	public static final String outlineShowInterfaceInstantiationsKey = "outline.show_interface_instantiations";
	public static final boolean outlineShowInterfaceInstantiationsDefault = true;

	public static final String outlineShowProgramsKey = "outline.show_programs";
	public static final boolean outlineShowProgramsDefault = true;

	public static final String outlineShowProgramInstantiationsKey = "outline.show_program_instantiations";
	public static final boolean outlineShowProgramInstantiationsDefault = true;

	public static final String outlineShowClockingBlocksKey = "outline.show_clocking_blocks";
	public static final boolean outlineShowClockingBlocksDefault = true;
	public static final String outlineShowCheckersKey = "outline.show_checkers";
	public static final boolean outlineShowCheckersDefault = true;
	public static final String outlineShowCheckerInstantiationsKey = "outline.show_checker_instantiations";
	public static final boolean outlineShowCheckerInstantiationsDefault = true;
	public static final String outlineShowClassesKey = "outline.show_classes";
	public static final boolean outlineShowClassesDefault = true;
	public static final String outlineShowConstraintsKey = "outline.show_constraints";
	public static final boolean outlineShowConstraintsDefault = true;

	public static final String outlineShowGenerateBlocksKey = "outline.show_generate_blocks";
	public static final boolean outlineShowGenerateBlocksDefault = true;
	public static final String outlineShowModportsKey = "outline.show_modports";
	public static final boolean outlineShowModportsDefault = true;
	public static final String outlineShowModulesKey = "outline.show_modules";
	public static final boolean outlineShowModulesDefault = true;
	public static final String outlineShowModuleInstantiationsKey = "outline.show_module_instantiations";
	public static final boolean outlineShowModuleInstantiationsDefault = true;
	public static final String outlineShowPrimitivesKey = "outline.show_primitives";
	public static final boolean outlineShowPrimitivesDefault = true;
	public static final String outlineShowSequencesKey = "outline.show_sequences";
	public static final boolean outlineShowSequencesDefault = true;

	public static final String outlineShowParametersKey = "outline.show_parameters";
	public static final boolean outlineShowParametersDefault = true;
	public static final String outlineShowExecBlocksKey = "outline.show_exec_blocks";
	public static final boolean outlineShowExecBlocksDefault = true;

	public static final String outlineShowTypesKey = "outline.show_types";
	public static final boolean outlineShowTypesDefault = true;
	public static final String outlineShowTypeBodiesKey = "outline.show_type_bodies";
	public static final boolean outlineShowTypeBodiesDefault = true;
	public static final String outlineShowSignalsKey = "outline.show_signals";
	public static final boolean outlineShowSignalsDefault = true;
	public static final String outlineShowComponentsKey = "outline.show_components";
	public static final boolean outlineShowComponentsDefault = true;
	public static final String outlineShowFunctionsKey = "outline.show_functions";
	public static final boolean outlineShowFunctionsDefault = true;
	public static final String outlineShowTasksKey = "outline.show_tasks";
	public static final boolean outlineShowTasksDefault = true;
	public static final String outlineShowInstancesKey = "outline.show_instances";
	public static final boolean outlineShowInstancesDefault = true;
	public static final String outlineShowArchitecturesKey = "outline.show_architectures";
	public static final boolean outlineShowArchitecturesDefault = true;
	public static final String outlineShowPortsKey = "outline.show_ports";
	public static final boolean outlineShowPortsDefault = true;
	public static final String outlineShowProcessesKey = "outline.show_processes";
	public static final boolean outlineShowProcessesDefault = true;
	public static final String outlineShowPackagesKey = "outline.show_packages";
	public static final boolean outlineShowPackagesDefault = true;
	public static final String outlineShowPackageBodiesKey = "outline.show_package_bodies";
	public static final boolean outlineShowPackageBodiesDefault = true;
	public static final String outlineShowBlocksKey = "outline.show_blocks";
	public static final boolean outlineShowBlocksDefault = true;
	public static final String outlineShowConfigurationsKey = "outline.show_configurations";
	public static final boolean outlineShowConfigurationsDefault = true;
	public static final String outlineShowEntitiesKey = "outline.show_entities";
	public static final boolean outlineShowEntitiesDefault = true;

	public static final String outlineShowVariablesKey = "outline.show_variables";
	public static final boolean outlineShowVariablesDefault = true;
	public static final String outlineShowVunitsKey = "outline.show_vunits";
	public static final boolean outlineShowVunitsDefault = true;
	public static final String outlineShowAliasesKey = "outline.show_aliases";
	public static final boolean outlineShowAliasesDefault = true;
	public static final String outlineShowPackageInstancesKey = "outline.show_package_instances";
	public static final boolean outlineShowPackageInstancesDefault = true;
	public static final String outlineShowSubprogramInstancesKey = "outline.show_subprogram_instances";
	public static final boolean outlineShowSubprogramInstancesDefault = true;
	public static final String outlineShowActionsKey = "outline.show_actions";
	public static final boolean outlineShowActionsDefault = true;
	public static final String outlineShowActivitiesKey = "outline.show_activities";
	public static final boolean outlineShowActivitiesDefault = true;
	public static final String outlineShowTokensKey = "outline.show_tokens";
	public static final boolean outlineShowTokensDefault = true;

	/**
	 * Unlike the show_ flags, this entry is not a visibility switch, and its default is false.
	 */
	public static final String outlinePrefsChangedKey = "outline.prefs_changed";
	public static final boolean outlinePrefsChangedDefault = false;

	/**
	 * ==============================================================================
	 * leftovers
	 * ==============================================================================
	 */
	public static final String macrosViewVlogdtHideIfndefGuardsLazyKey = "macrosViewVlogdtHideIfndefGuardsLazy";
	/**
	 * The macro-view filters carry 'Lazy' both in their field names and in their key text.
	 */
	public static final boolean macrosViewVlogdtHideIfndefGuardsLazyDefault = true;

	public static final String macrosViewVlogdtHideReplacementLazyKey = "macrosViewVlogdtHideReplacementLazy";
	/**
	 * The key text is spelled 'HideConfigUnDefinedLazy' with a capital D, while the field name
	 * uses 'Undefined'. Only the key text matters for stored values.
	 */
	public static final String macrosViewVlogdtHideConfigUndefinedLazyKey = "macrosViewVlogdtHideConfigUnDefinedLazy";
	public static final boolean macrosViewVlogdtHideConfigUndefinedLazyDefault = true;

	/**
	 * Check-view hide flags for two language families. getBoolean answers false for any of them
	 * that has neither a stored value nor a registered default.
	 */
	public static final String checksViewEdtHideExpectsKey = "checksViewEdtHideExpects";
	public static final String checksViewEdtHideChecksKey = "checksViewEdtHideChecks";
	public static final String checksViewEdtHideAssumptionsKey = "checksViewEdtHideAssumptions";
	public static final String checksViewEdtHideAssertionsKey = "checksViewEdtHideAssertions";
	public static final String checksViewVlogdtHideImmediateAssumptionsKey = "checksViewVlogdtHideImmediateAssumptions";
	public static final String checksViewVlogdtHideConcurrentAssumptionsKey = "checksViewVlogdtHideConcurrentAssumptions";
	public static final String checksViewVlogdtHideConcurrentAssertionsKey = "checksViewVlogdtHideConcurrentAssertions";
	public static final String checksViewVlogdtHideImmediateAssertionsKey = "checksViewVlogdtHideImmediateAssertions";
	public static final String checksViewVlogdtHideExpectsKey = "checksViewVlogdtHideExpects";

	/**
	 * Every search-view hide default in this group is false.
	 */
	public static final String searchViewVlogdtHideConstraintModesKey = "searchViewVlogdtHideConstraintModes";
	public static final boolean searchViewVlogdtHideConstraintModesDefault = false;
	public static final String searchViewVlogdtHideRandModesKey = "searchViewVlogdtHideRandModes";
	public static final boolean searchViewVlogdtHideRandModesDefault = false;
	public static final String searchViewEdtHideNewWithKey = "searchViewEdtHideNewWith";
	public static final boolean searchViewEdtHideNewWithDefault = false;
	public static final String searchViewEdtHideNewKey = "searchViewEdtHideNew";
	public static final boolean searchViewEdtHideNewDefault = false;
	public static final String searchViewEdtHideGenKey = "searchViewEdtHideGen";
	public static final boolean searchViewEdtHideGenDefault = false;
	public static final String searchViewEdtHideDoKey = "searchViewEdtHideDo";
	public static final boolean searchViewEdtHideDoDefault = false;

	/**
	 * Both sort-by-type defaults are true.
	 */
	public static final String checksViewSortByTypeKey = "checksViewSortByType";
	public static final boolean checksViewSortByTypeDefault = true;
	public static final String coverageViewSortByTypeKey = "coverageViewSortByType";
	public static final boolean coverageViewSortByTypeDefault = true;

	/**
	 * Layer toggles for the vlog family: type layers default on, sub-type and super-type layers
	 * default off. Two accessor sets read these keys, the getLayersViewShowVlog... readers and the
	 * isVlogLayersShow... readers, and both return the same values.
	 */
	public static final String vlogLayersShowSuperTypeLayersKey = "layersview.vlog.showSuperTypeLayers";
	public static final String vlogLayersShowSubTypeLayersKey = "layersview.vlog.showSubTypeLayers";
	public static final String vlogLayersShowTypeLayersKey = "layersview.vlog.showTypeLayers";
	public static final boolean vlogLayersShowSuperTypeLayersDefault = false;
	public static final boolean vlogLayersShowSubTypeLayersDefault = false;
	public static final boolean vlogLayersShowTypeLayersDefault = true;

	/**
	 * The e family adds a combined SubAndSuper flag. Its four keys are reachable through both
	 * isLayersViewE.../setLayersViewE... and isELayers.../setELayers..., which read and write the
	 * same entries.
	 */
	public static final String eLayersShowSuperTypeLayersKey = "layersview.e.showSuperTypeLayers";
	public static final String eLayersShowSubTypeLayersKey = "layersview.e.showSubTypeLayers";
	public static final String eLayersShowSubAndSuperTypeLayersKey = "layersview.e.showSubAndSuperTypeLayers";
	public static final String eLayersShowTypeLayersKey = "layersview.e.showTypeLayers";
	public static final boolean eLayersShowSuperTypeLayersDefault = false;
	public static final boolean eLayersShowSubTypeLayersDefault = false;
	public static final boolean eLayersShowSubAndSuperTypeLayersDefault = false;
	public static final boolean eLayersShowTypeLayersDefault = true;

	/**
	 * ==============================================================================
	 * Text Editor Miscellaneous settings page
	 * ==============================================================================
	 */
	public static final String perProjectColorsKey = "perProjectColors";
	/**
	 * Per-project colors are off by default. The actual color table is kept separately under
	 * customColorsForProjectsKey and handled by getCustomColorsForProjects.
	 */
	public static final boolean perProjectColorsDefault = false;
	public static final String perProjectColorsFgBgKey = "perProjectColorsFgBg";
	/**
	 * The literal 'background' is one of the values stored under perProjectColorsFgBgKey.
	 */
	public static final String perProjectColorsBackgroundValue = "background";

	/**
	 * The auto-save and free-space switches all default to false. Both interval defaults are the
	 * int 300.
	 */
	public static final String saveDirtyEditorsKey = "saveDirtyEditors";
	public static final boolean saveDirtyEditorsDefault = false;
	public static final String saveDirtyEditorsIntervalKey = "saveDirtyEditorsInterval";
	public static final int saveDirtyEditorsIntervalDefault = 300;
	public static final String autoSaveBeforeRebuildKey = "autoSaveBeforeRebuild";
	public static final boolean autoSaveBeforeRebuildDefault = false;
	public static final String bufferSaveWhenOverlappingOperationKey = "bufferSaveWhenOverlappingOperationInProgress";
	public static final boolean bufferSaveWhenOverlappingOperationDefault = false;

	/**
	 * The free-space check has its own enable flag, a separate flag for checking on save, and an
	 * interval.
	 */
	public static final String checkWorkspaceFreeSpaceKey = "checkWorkspaceFreeSpace";
	public static final boolean checkWorkspaceFreeSpaceDefault = false;
	public static final String checkWorkspaceFreeSpaceOnSaveKey = "checkWorkspaceFreeSpaceOnSave";
	public static final boolean checkWorkspaceFreeSpaceOnSaveDefault = false;
	public static final String checkWorkspaceFreeSpaceIntervalKey = "checkWorkspaceFreeSpaceInterval";
	public static final int checkWorkspaceFreeSpaceIntervalDefault = 300;

	/**
	 * ==============================================================================
	 * Code formatter settings page
	 * ==============================================================================
	 */
	public static final String formatCapitalizationKeywordsKey = "format.capitalization.keywords";
	/**
	 * Capitalization modes are int codes: 1 for upper, 2 for lower and 3 for capitalized. The
	 * data-type and attribute defaults below reuse formatCapitalizationKeywordsUpper, so all three
	 * start at 1, and changing that one constant moves all three defaults together.
	 */
	public static final int formatCapitalizationKeywordsUpper = 1;
	public static final int formatCapitalizationKeywordsLower = 2;
	public static final int formatCapitalizationKeywordsCapitalized = 3;
	public static final int formatCapitalizationKeywordsDefault = formatCapitalizationKeywordsUpper;

	public static final String formatCapitalizationDataTypesKey = "format.capitalization.data_types";
	public static final int formatCapitalizationDataTypesDefault = formatCapitalizationKeywordsUpper;

	public static final String formatCapitalizationAttributesKey = "format.capitalization.attributes";
	public static final int formatCapitalizationAttributesDefault = formatCapitalizationKeywordsUpper;

	public static final String formatWhitespaceCompactKey = "format.whitespace.compact";
	public static final boolean formatWhitespaceCompactDefault = false;

	public static final String formatWhitespaceTrimEndOfLineKey = "format.whitespace.trim_end_of_line";
	public static final boolean formatWhitespaceTrimEndOfLineDefault = true;
	public static final String formatWhitespaceTrimWhitespaceLineKey = "format.whitespace.trim_whitespace_line";
	public static final boolean formatWhitespaceTrimWhitespaceLineDefault = true;

	public static final String formatWhitespaceCompactConsecutiveEmptyLinesKey = "format.whitespace.compact_consecutive_empty_lines";
	public static final boolean formatWhitespaceCompactConsecutiveEmptyLinesDefault = false;

	/**
	 * The maximum number of consecutive empty lines defaults to 1. It sits beside the compact
	 * switch above, which defaults to false.
	 */
	public static final String formatWhitespaceMaxConsecutiveEmptyLinesKey = "format.whitespace.maximum_nof_consecutive_empty_lines";
	public static final int formatWhitespaceMaxConsecutiveEmptyLinesDefault = 1;

	/**
	 * The whitespace token lists default to empty strings. A JFace store also returns an empty
	 * string for a key with no value and no default, so an unset key and an empty default read the
	 * same.
	 */
	public static final String formatWhitespaceAddBeforeKey = "format.whitespace.add_before";
	public static final String formatWhitespaceAddBeforeDefault = "";

	public static final String formatWhitespaceAddAfterKey = "format.whitespace.add_after";
	public static final String formatWhitespaceAddAfterDefault = "";

	public static final String formatWhitespaceRemoveNlAfterKey = "format.whitespace.remove_nl_after";
	public static final String formatWhitespaceRemoveNlAfterDefault = "";

	public static final String formatWhitespaceRemoveNlBeforeKey = "format.whitespace.remove_nl_before";
	public static final String formatWhitespaceRemoveNlBeforeDefault = "";

	/**
	 * Indent choices are stored as int codes in declaration order. The code for 'None' is 1, not
	 * 0, and Two, Three and Four are 2, 3 and 4. The default is the None code.
	 */
	public static final String formatIndentBeginKey = "format.indent.begin";
	public static final int formatIndentBeginNoneValue = 1;
	public static final int formatIndentBeginTwoValue = 2;
	public static final int formatIndentBeginThreeValue = 3;
	public static final int formatIndentBeginFourValue = 4;
	public static final int formatIndentBeginDefault = formatIndentBeginNoneValue;

	/**
	 * The else-indent codes run 1 to 3 and default to the first, One.
	 */
	public static final String formatIndentElseKey = "format.indent.else";
	public static final int formatIndentElseOneValue = 1;
	public static final int formatIndentElseTwoValue = 2;
	public static final int formatIndentElseThreeValue = 3;
	public static final int formatIndentElseDefault = formatIndentElseOneValue;

	/**
	 * The parameter-indent codes run 1 to 4 and default to One.
	 */
	public static final String formatIndentParamsKey = "format.indent.params";
	public static final int formatIndentParamsOneValue = 1;
	public static final int formatIndentParamsTwoValue = 2;
	public static final int formatIndentParamsThreeValue = 3;
	public static final int formatIndentParamsFourValue = 4;
	public static final int formatIndentParamsDefault = formatIndentParamsOneValue;

	/**
	 * The per-line indent rule is off by default, and its threshold defaults to 5.
	 */
	public static final String formatIndentMorePerLineEnableKey = "format.indent.more_per_line_if_less_than_enable";
	public static final boolean formatIndentMorePerLineEnableDefault = false;

	public static final String formatIndentMorePerLineThresholdKey = "format.indent.more_per_line_if_less_than_threshold";
	public static final int formatIndentMorePerLineThresholdDefault = 5;

	/**
	 * The preprocessor-indent codes run 1 to 5 and start at None=1, the default.
	 */
	public static final String formatIndentPreprocKey = "format.indent.preproc";
	public static final int formatIndentPreprocNoneValue = 1;
	public static final int formatIndentPreprocTwoValue = 2;
	public static final int formatIndentPreprocThreeValue = 3;
	public static final int formatIndentPreprocFourValue = 4;
	public static final int formatIndentPreprocFiveValue = 5;
	public static final int formatIndentPreprocDefault = formatIndentPreprocNoneValue;

	public static final String formatIndentPreserveSlCommentColumnZeroKey = "format.indent.preserve_sl_comment_column_zero";
	public static final boolean formatIndentPreserveSlCommentColumnZeroDefault = true;;

	public static final String formatIndentMultilineCommentsKey = "format.indent.multiline_comments";
	public static final boolean formatIndentMultilineCommentsDefault = true;

	public static final String formatIndentNewLineAfterBeginAndBeforeEndKey = "format.indent.add_new_line_after_begin_and_before_end";
	public static final boolean formatIndentNewLineAfterBeginAndBeforeEndDefault = false;
	public static final String formatIndentNewLineAfterEndKey = "format.indent.add_new_line_after_end";
	public static final boolean formatIndentNewLineAfterEndDefault = false;
	public static final String formatIndentSkipAssignsKey = "format.indent.skip_assigns";
	public static final boolean formatIndentSkipAssignsDefault = false;

	public static final String formatIndentSkipMlMacroDefinitionsKey = "format.indent.skip.ml.macro.definitions";
	public static final boolean formatIndentSkipMlMacroDefinitionsDefault = false;

	public static final String formatIndentIgnoreLinesKey = "format.indent.ignore_lines";
	public static final String formatIndentIgnoreLinesDefault = "";

	public static final String formatIndentNoIndentKeywordsKey = "format.indent.no_indent_keywords";
	public static final String formatIndentNoIndentKeywordsDefault = "";

	public static final String formatIndentImplicitSemiMacrosKey = "format.indent.implicit_semi_macros";

	/**
	 * A comma-and-space separated list of macro names, each written with '()', covering two macro
	 * families that share one naming pattern. The + chain joins compile-time literals only, so it
	 * folds into a single constant string.
	 */
	public static final String formatIndentImplicitSemiMacrosDefault = "ovm_info(), ovm_warning(), ovm_error(), ovm_fatal(), ovm_create(), ovm_create_on(), "
			+ "ovm_do(), ovm_do_pri(), "
			+ "ovm_do_with(), ovm_do_pri_with(), "
			+ "ovm_do_on(), ovm_do_on_pri(), "
			+ "ovm_do_on_with(), ovm_do_on_pri_with(), "
			+ "ovm_do_seq(), ovm_do_seq_with(), "
			+ "ovm_send(), ovm_send_pri(), "
			+ "ovm_rand_send(), ovm_rand_send_pri(), "
			+ "ovm_rand_send_with(), ovm_rand_send_pri_with(), "
			+ "ovm_do_callbacks(), ovm_do_obj_callbacks(), ovm_do_task_callbacks(), "
			+ "ovm_do_callbacks_exit_on(), ovm_do_obj_callbacks_exit_on(), "
			+ "ovm_cb_trace(), ovm_cb_trace_noobj(), "
			+ "uvm_info(), uvm_warning(), uvm_error(), uvm_fatal(), "
			+ "uvm_create(), uvm_create_on(), uvm_create_seq(), "
			+ "uvm_do(), uvm_do_pri(), "
			+ "uvm_do_with(), uvm_do_pri_with(), "
			+ "uvm_do_on(), uvm_do_on_pri(), "
			+ "uvm_do_on_with(), uvm_do_on_pri_with(), "
			+ "uvm_do_seq(), uvm_do_seq_with(), "
			+ "uvm_send(), uvm_send_pri(), "
			+ "uvm_rand_send(), uvm_rand_send_pri(), "
			+ "uvm_rand_send_with(), uvm_rand_send_pri_with(), "
			+ "uvm_register_cb(), uvm_set_super_type(), "
			+ "uvm_do_callbacks(), uvm_do_obj_callbacks(), "
			+ "uvm_do_callbacks_exit_on(), uvm_do_obj_callbacks_exit_on(), "
			+ "uvm_cb_trace(), uvm_cb_trace_noobj()";

	public static final String formatIndentOpenScopeMacrosKey = "format.indent.open_scope_macros";
	public static final String formatIndentOpenScopeMacrosDefault = "";

	public static final String formatIndentCloseScopeMacrosKey = "format.indent.close_scope_macros";
	public static final String formatIndentCloseScopeMacrosDefault = "";
	public static final String formatIndentAssumeImplicitSemiMacrosKey = "format.indent.assume_implicit_semi_macros";
	public static final boolean formatIndentAssumeImplicitSemiMacrosDefault = false;

	public static final String formatVerticalAlignKey = "format.vertical_align";
	public static final boolean formatVerticalAlignDefault = false;

	public static final String formatVerticalAlignIndependentIfdefsKey = "format.vertical_align.independent_ifdefs";
	public static final boolean formatVerticalAlignIndependentIfdefsDefault = false;

	public static final String formatVerticalAlignTokensKey = "format.vertical_align.tokens";
	/**
	 * The alignment token list is comma separated, '=,<=' by default, unlike the semicolon lists
	 * elsewhere in this class. The colon and equal variants below it are two other comma lists of
	 * the same form.
	 */
	public static final String formatVerticalAlignTokensDefault = "=,<=";
	public static final String formatVerticalAlignColonTokensDefault = ":=,<=,=>";
	public static final String formatVerticalAlignEqualTokensDefault = "=,==";
	public static final String formatVerticalAlignConsecutiveLinesKey = "format.vertical_align.consecutive_lines";
	public static final boolean formatVerticalAlignConsecutiveLinesDefault = false;

	public static final String formatVerticalAlignSlCommentsKey = "format.vertical_align.sl_comments";
	public static final boolean formatVerticalAlignSlCommentsDefault = false;

	public static final String formatVerticalAlignParenKey = "format.vertical_align.paren";
	public static final boolean formatVerticalAlignParenDefault = false;

	public static final String formatVerticalAlignCurlyKey = "format.vertical_align.curly";
	public static final boolean formatVerticalAlignCurlyDefault = false;

	public static final String formatVerticalAlignVregexKey = "format.vertical_align.vregex";
	public static final String formatVerticalAlignVregexDefault = "";

	public static final String formatVerticalAlignVregexCompactWhitespaceKey = "format.vertical.align.vregex.compact.whitespace";
	public static final boolean formatVerticalAlignVregexCompactWhitespaceDefault = false;

	public static final String formatLineWrapKey = "format.line_wrap";
	public static final boolean formatLineWrapDefault = false;

	public static final String formatLineWrapThresholdKey = "format.line_wrap.threshold";
	/**
	 * The line-wrap threshold defaults to 80. The preview threshold further down defaults to 50.
	 */
	public static final int formatLineWrapThresholdDefault = 80;

	public static final String formatLineWrapSlCommentsKey = "format.line_wrap.sl_comments";
	public static final boolean formatLineWrapSlCommentsDefault = false;

	public static final String formatLineWrapMlCommentsKey = "format.line_wrap.ml_comments";
	public static final boolean formatLineWrapMlCommentsDefault = false;

	/**
	 * Each external formatting step pairs an enable flag, false by default, with a command
	 * template. All three templates end in the token '%f'.
	 */
	public static final String formatExternalKey = "format.external";
	public static final boolean formatExternalDefault = false;
	public static final String formatExternalCommandKey = "format.external.command";
	public static final String formatExternalCommandDefault = "format_code %f";
	public static final String formatPreExternalKey = "format.pre_external";
	public static final boolean formatPreExternalDefault = false;
	public static final String formatPreExternalCommandKey = "format.pre_external.command";
	public static final String formatPreExternalCommandDefault = "pre_format_code %f";
	public static final String formatPostExternalKey = "format.post_external";
	public static final boolean formatPostExternalDefault = false;
	public static final String formatPostExternalCommandKey = "format.post_external.command";
	public static final String formatPostExternalCommandDefault = "post_format_code %f";

	public static final String formatPreviewShowInvisibleCharactersKey = "format.preview.show_invisible_characters";
	public static final boolean formatPreviewShowInvisibleCharactersDefault = false;
	public static final String formatPreviewLineWrapThresholdKey = "format.preview.line_wrap_threshold";
	public static final int formatPreviewLineWrapThresholdDefault = 50;
	/**
	 * Three mode names that formattingModeNames later collects into an array in the order
	 * Disabled, Only indent, Full formatting. They are display strings and are compared as text.
	 */
	public static final String formattingModeDisabled = "Disabled";
	public static final String formattingModeOnlyIndent = "Only indent";
	public static final String formattingModeFull = "Full formatting";

	/**
	 * Moves the task tags stored by the language plug-ins into the common preference store.
	 */
	public static void migrateTaskTags() {
		// The tags and priorities are gathered into two parallel lists, where index i of one pairs
		// with index i of the other. Each migrated plugin adds to both lists in the same step, so
		// they always stay equal in length.
		List<String> tags = new ArrayList<>();
		List<String> priorities = new ArrayList<>();
		// Starts true and is ANDed with the case flag of each migrated plugin, so one plugin
		// stored as case-insensitive makes the merged result case-insensitive. A plugin with no
		// stored case flag counts as true through the default argument of getBoolean.
		boolean caseSensitive = true;
		// Three fixed plugin ids are visited in this order. The order only matters when two
		// plugins define the same tag, because the later plugin's priority wins in the TreeMap
		// below.
		for (String pluginId : Arrays.asList(new String[] { "ro.evvono.edt", "ro.evvono.vlogdt", "ro.evvono.vhdldt" })) {
			IEclipsePreferences preferences = DVTPlugin.getInstance().getScopePreferences(pluginId);
			// A null scope means the plugin has no preference node to migrate from, so the loop
			// moves on to the next id.
			if (preferences == null) {
				continue;
			}
			// Passing null as the default makes an absent key come back as null. Both null and an
			// empty value skip this plugin and leave its node untouched.
			String pluginTagsString = preferences.get(taskTagsKey, null);
			if (pluginTagsString != null && !pluginTagsString.isEmpty()) {
				String[] pluginTags = pluginTagsString.split(";");
				String pluginPrioritiesString = preferences.get(taskTagsPrioritiesKey, null);
				// Tags are migrated only together with their priorities. When the priorities
				// string is missing or empty, the plugin's tags stay where they are and none of
				// its keys are removed.
				if (pluginPrioritiesString != null && !pluginPrioritiesString.isEmpty()) {
					String[] pluginPriorities = pluginPrioritiesString.split(";");
					// With mismatched counts, e.g. 3 tags and 2 priorities, this plugin is skipped
					// whole. Pairing by index is never attempted on uneven lists, and the plugin's
					// keys stay in place.
					if (pluginPriorities.length != pluginTags.length) {
						continue;
					}
					// Reached only for plugins whose tags are migrated, so the case flag of a
					// skipped plugin never affects the merged value.
					caseSensitive = caseSensitive && preferences.getBoolean(taskTagsCaseKey, true);
					tags.addAll(Arrays.asList(pluginTags));
					priorities.addAll(Arrays.asList(pluginPriorities));
					// The three keys are removed only after their values have been copied into the
					// lists. flush then writes the removal through to the plugin's backing store.
					preferences.remove(taskTagsKey);
					preferences.remove(taskTagsPrioritiesKey);
					preferences.remove(taskTagsCaseKey);
					try {
						// If flush fails, the exception is dropped. The in-memory removal stays,
						// and the merge into the shared store below still runs.
						preferences.flush();
					} catch (BackingStoreException e) {
						// ignored
					}
				}
			}
		}
		// If nothing was migrated, the shared store is left exactly as it was, including its case
		// flag.
		if (tags.isEmpty()) {
			return;
		}
		Map<String, String> tagPriorities = new TreeMap<>();
		// The bound is the shorter of the two lists. Since every plugin adds to both lists
		// together, this equals the common length.
		for (int i = 0; i < Math.min(tags.size(), priorities.size()); i++) {
			tagPriorities.put(tags.get(i), priorities.get(i));
		}
		// The migrated tags are appended after whatever the shared store already holds. Existing
		// entries are kept and are not compared with the new ones.
		String currentTags = DVTPlugin.getInstance().getLsPreferenceStore().getString(taskTagsKey);
		if (currentTags == null) {
			currentTags = "";
		}
		// Both builders start from the current shared strings, so the order of existing entries is
		// preserved ahead of the migrated ones.
		StringBuilder tagsBuilder = new StringBuilder(currentTags);
		String currentPriorities = DVTPlugin.getInstance().getLsPreferenceStore().getString(taskTagsPrioritiesKey);
		if (currentPriorities == null) {
			currentPriorities = "";
		}
		StringBuilder prioritiesBuilder = new StringBuilder(currentPriorities);
		// Each entry appends ';' + its value to both builders, so tag k and priority k stay at
		// matching positions in the two strings.
		for (Map.Entry<String, String> entry : tagPriorities.entrySet()) {
			tagsBuilder.append(";").append(entry.getKey());
			prioritiesBuilder.append(";").append(entry.getValue());
		}
		String mergedTags = DVTStringUtil.replaceFirst2(leadingSemicolonPattern, tagsBuilder.toString(), "");
		String mergedPriorities = DVTStringUtil.replaceFirst2(leadingSemicolonPattern, prioritiesBuilder.toString(), "");
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(taskTagsKey, mergedTags);
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(taskTagsPrioritiesKey, mergedPriorities);
		// The merged case flag replaces the shared one outright, so a false from any migrated
		// plugin overrides an earlier true in the shared store, and a true overrides an earlier
		// false.
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(taskTagsCaseKey, caseSensitive);
	}

	public static String[] getTaskTags() {
		String tagsString = DVTPlugin.getInstance().getLsPreferenceStore().getString(taskTagsKey);
		if (tagsString != null && !tagsString.isEmpty()) {
			return tagsString.split(";");
		}
		return new String[0];
	}

	/**
	 * Uses the same conversion as getTaskTags. getTaskTagPriority pairs the two arrays by index,
	 * so both stored strings need the same number of entries.
	 */
	public static String[] getTaskTagsPriorities() {
		String prioritiesString = DVTPlugin.getInstance().getLsPreferenceStore().getString(taskTagsPrioritiesKey);
		if (prioritiesString != null && !prioritiesString.isEmpty()) {
			return prioritiesString.split(";");
		}
		return new String[0];
	}

	/**
	 * Reads the registered default, not the user's value. If no default is registered, the result
	 * is [''], a single empty element.
	 */
	public static String[] getDefaultTaskTags() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getDefaultString(taskTagsKey).split(";");
	}

	public static String[] getDefaultTaskTagsPriorities() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getDefaultString(taskTagsPrioritiesKey).split(";");
	}

	/**
	 * Puts all four task-tag defaults into the store's default layer. setDefault leaves any user
	 * value already set in place, and getDefaultTaskTags and getDefaultTaskTagsPriorities read
	 * back what this writes.
	 */
	public static void setTaskTagsDefaults() {
		DVTPlugin.getInstance().getLsPreferenceStore().setDefault(taskTagsKey, defaultTaskTags);
		DVTPlugin.getInstance().getLsPreferenceStore().setDefault(taskTagsPrioritiesKey, defaultTaskTagsPriorities);
		DVTPlugin.getInstance().getLsPreferenceStore().setDefault(taskTagsCaseKey, taskTagsCaseDefault);
		DVTPlugin.getInstance().getLsPreferenceStore().setDefault(taskTagsHideKey, taskTagsHideDefault);
	}

	/**
	 * Linear, case-sensitive search of taskTagPriorityNames: 'High' gives 2, while 'high' or null
	 * give -1, since equals(null) is false.
	 */
	public static int getTaskTagPriorityIndex(String priority) {
		for (int i = 0; i < taskTagPriorityNames.length; i++) {
			if (taskTagPriorityNames[i].equals(priority)) {
				return i;
			}
		}
		return -1;
	}

	public static String getTaskTagPriority(String tag) {
		String[] tags = getTaskTags();
		String[] priorities = getTaskTagsPriorities();
		for (int i = 0; i < Math.min(tags.length, priorities.length); i++) {
			// The case flag is read from the store again on each pass of the loop.
			if (isTaskTagsCaseSensitive()) {
				if (tags[i].equals(tag)) {
					return priorities[i];
				}
			} else if (tags[i].equalsIgnoreCase(tag)) {
				return priorities[i];
			}
		}
		// Reads the same key as isCoverageViewSortByType. The get-prefixed checks-view readers
		// that follow likewise share their keys with the is-prefixed readers above, so each pair
		// always returns the same value.
		return null;
	}

	public static boolean isTaskTagsCaseSensitive() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(taskTagsCaseKey);
	}

	public static boolean isTaskTagsHide() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(taskTagsHideKey);
	}

	/**
	 * Each is/set pair in the following block reads and writes one key of the shared store. A
	 * value set is what the next is call returns, and a key with neither a value nor a default
	 * reads as false.
	 */
	public static boolean isTypesViewSortByType() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typesViewSortByTypeKey);
	}

	public static void setTypesViewSortByType(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typesViewSortByTypeKey, value);
	}

	/**
	 * This pair and the three after it share their keys with isELayersShow.../setELayersShow...
	 * further down, so either name of a setting reads or writes the same stored value.
	 */
	public static boolean isLayersViewEShowTypeLayers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(eLayersShowTypeLayersKey);
	}

	public static void setLayersViewEShowTypeLayers(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(eLayersShowTypeLayersKey, value);
	}

	public static boolean isLayersViewEShowSubTypeLayers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(eLayersShowSubTypeLayersKey);
	}

	public static void setLayersViewEShowSubTypeLayers(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(eLayersShowSubTypeLayersKey, value);
	}

	public static boolean isLayersViewEShowSuperTypeLayers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(eLayersShowSuperTypeLayersKey);
	}

	public static void setLayersViewEShowSuperTypeLayers(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(eLayersShowSuperTypeLayersKey, value);
	}

	public static boolean isLayersViewEShowSubAndSuperTypeLayers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(eLayersShowSubAndSuperTypeLayersKey);
	}

	public static void setLayersViewEShowSubAndSuperTypeLayers(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(eLayersShowSubAndSuperTypeLayersKey, value);
	}

	/**
	 * These three vlog readers share their keys with isVlogLayersShowTypeLayers,
	 * isVlogLayersShowSubTypeLayers and isVlogLayersShowSuperTypeLayers.
	 */
	public static boolean getLayersViewShowVlogTypeLayers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(vlogLayersShowTypeLayersKey);
	}

	public static boolean getLayersViewShowVlogSubtypeLayers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(vlogLayersShowSubTypeLayersKey);
	}

	public static boolean getLayersViewShowVlogSupertypeLayers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(vlogLayersShowSuperTypeLayersKey);
	}

	public static boolean isTypesViewSyncWithHierarchy() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typesViewSyncWithHierarchyKey);
	}

	public static void setTypesViewSyncWithHierarchy(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typesViewSyncWithHierarchyKey, value);
	}

	public static boolean isTypesViewShowPorts() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typesViewShowPortsKey);
	}

	public static boolean isTypesViewShowPortsBelow() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typesViewShowPortsBelowKey);
	}

	public static void setTypesViewShowPorts(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typesViewShowPortsKey, value);
	}

	public static void setTypesViewShowPortsBelow(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typesViewShowPortsBelowKey, value);
	}

	/**
	 * The macro-view accessors use the Lazy keys declared in the leftovers section, including the
	 * 'UnDefined' spelling for the config-undefined key.
	 */
	public static boolean isMacrosViewVlogdtHideIfndefGuardsLazy() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(macrosViewVlogdtHideIfndefGuardsLazyKey);
	}

	public static void setMacrosViewVlogdtHideIfndefGuardsLazy(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(macrosViewVlogdtHideIfndefGuardsLazyKey, value);
	}

	public static boolean isMacrosViewVlogdtHideConfigUndefinedLazy() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(macrosViewVlogdtHideConfigUndefinedLazyKey);
	}

	public static void setMacrosViewVlogdtHideConfigUndefinedLazy(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(macrosViewVlogdtHideConfigUndefinedLazyKey, value);
	}

	public static boolean isMacrosViewVlogdtHideReplacementLazy() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(macrosViewVlogdtHideReplacementLazyKey);
	}

	public static void setMacrosViewVlogdtHideReplacementLazy(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(macrosViewVlogdtHideReplacementLazyKey, value);
	}

	public static boolean isSearchViewVlogdtHideConstraintModes() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(searchViewVlogdtHideConstraintModesKey);
	}

	public static void setSearchViewVlogdtHideConstraintModes(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(searchViewVlogdtHideConstraintModesKey, value);
	}

	public static boolean isSearchViewVlogdtHideRandModes() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(searchViewVlogdtHideRandModesKey);
	}

	public static void setSearchViewVlogdtHideRandModes(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(searchViewVlogdtHideRandModesKey, value);
	}

	public static boolean isChecksViewSortByType() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewSortByTypeKey);
	}

	public static void setChecksViewSortByType(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(checksViewSortByTypeKey, value);
	}

	public static boolean isChecksViewEdtHideExpects() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewEdtHideExpectsKey);
	}

	public static void setChecksViewEdtHideExpects(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(checksViewEdtHideExpectsKey, value);
	}

	public static boolean isChecksViewEdtHideAssumptions() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewEdtHideAssumptionsKey);
	}

	public static void setChecksViewEdtHideAssumptions(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(checksViewEdtHideAssumptionsKey, value);
	}

	public static boolean isChecksViewEdtHideChecks() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewEdtHideChecksKey);
	}

	public static void setChecksViewEdtHideChecks(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(checksViewEdtHideChecksKey, value);
	}

	public static boolean isChecksViewEdtHideAssertions() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewEdtHideAssertionsKey);
	}

	public static void setChecksViewEdtHideAssertions(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(checksViewEdtHideAssertionsKey, value);
	}

	public static boolean isChecksViewVlogdtHideConcurrentAssumptions() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewVlogdtHideConcurrentAssumptionsKey);
	}

	public static void setChecksViewVlogdtHideConcurrentAssumptions(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(checksViewVlogdtHideConcurrentAssumptionsKey, value);
	}

	public static boolean isChecksViewVlogdtHideImmediateAssumptions() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewVlogdtHideImmediateAssumptionsKey);
	}

	public static void setChecksViewVlogdtHideImmediateAssumptions(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(checksViewVlogdtHideImmediateAssumptionsKey, value);
	}

	public static boolean isChecksViewVlogdtHideConcurrentAssertions() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewVlogdtHideConcurrentAssertionsKey);
	}

	public static void setChecksViewVlogdtHideConcurrentAssertions(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(checksViewVlogdtHideConcurrentAssertionsKey, value);
	}

	public static boolean isChecksViewVlogdtHideImmediateAssertions() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewVlogdtHideImmediateAssertionsKey);
	}

	public static void setChecksViewVlogdtHideImmediateAssertions(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(checksViewVlogdtHideImmediateAssertionsKey, value);
	}

	public static boolean isChecksViewVlogdtHideExpects() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewVlogdtHideExpectsKey);
	}

	public static void setChecksViewVlogdtHideExpects(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(checksViewVlogdtHideExpectsKey, value);
	}

	public static boolean isCoverageViewSortByType() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(coverageViewSortByTypeKey);
	}

	public static void setCoverageViewSortByType(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(coverageViewSortByTypeKey, value);
	}

	/**
	 * These vlog accessors use the same keys as the getLayersViewShowVlog... readers, with setters
	 * added.
	 */
	public static boolean isVlogLayersShowSuperTypeLayers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(vlogLayersShowSuperTypeLayersKey);
	}

	public static boolean isVlogLayersShowSubTypeLayers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(vlogLayersShowSubTypeLayersKey);
	}

	public static boolean isVlogLayersShowTypeLayers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(vlogLayersShowTypeLayersKey);
	}

	public static void setVlogLayersShowSuperTypeLayers(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(vlogLayersShowSuperTypeLayersKey, value);
	}

	public static void setVlogLayersShowSubTypeLayers(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(vlogLayersShowSubTypeLayersKey, value);
	}

	public static void setVlogLayersShowTypeLayers(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(vlogLayersShowTypeLayersKey, value);
	}

	/**
	 * These e-family accessors read and write the same four keys as the isLayersViewE... and
	 * setLayersViewE... methods above.
	 */
	public static boolean isELayersShowSuperTypeLayers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(eLayersShowSuperTypeLayersKey);
	}

	public static boolean isELayersShowSubTypeLayers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(eLayersShowSubTypeLayersKey);
	}

	public static boolean isELayersShowSubAndSuperTypeLayers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(eLayersShowSubAndSuperTypeLayersKey);
	}

	public static boolean isELayersShowTypeLayers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(eLayersShowTypeLayersKey);
	}

	public static void setELayersShowSuperTypeLayers(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(eLayersShowSuperTypeLayersKey, value);
	}

	public static void setELayersShowSubTypeLayers(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(eLayersShowSubTypeLayersKey, value);
	}

	public static void setELayersShowSubAndSuperTypeLayers(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(eLayersShowSubAndSuperTypeLayersKey, value);
	}

	public static void setELayersShowTypeLayers(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(eLayersShowTypeLayersKey, value);
	}

	/**
	 * Built from the three mode constants in the order Disabled, Only indent, Full formatting.
	 * Those constants are compile-time strings, so this array holds their final values even though
	 * it is declared after them.
	 */
	public static final String[] formattingModeNames = { formattingModeDisabled, formattingModeOnlyIndent,
			formattingModeFull };

	public static final String formatFormatOnPasteKey = "format.format_on_paste";
	public static final String formatFormatOnPasteLabel = "Automatically format the code pasted from clipboard";

	/**
	 * The default template name is the literal 'default'. getLastNewFileTemplate and
	 * setLastNewFileTemplate read and write this key as plain text.
	 */
	public static final String lastNewFileTemplateKey = "last.new.file.template";
	public static final String lastNewFileTemplateDefault = "default";

	/**
	 * The design-hierarchy keys share the 'designhierarchyview.' prefix, except the UPF ones,
	 * whose key text mixes upper case ('showUPF', 'UPFColorBackground').
	 */
	public static final String designHierarchyShowPortsKey = "designhierarchyview.showPorts";
	public static final String designHierarchyShowPortsBelowKey = "designhierarchyview.showPortsBelow";
	public static final String designHierarchySortAlphabeticallyKey = "designhierarchyview.sortalphabetically";
	public static final String designHierarchyPrependLibraryKey = "designhierarchyview.prependLibrary";
	public static final String designHierarchyHideGeneratesKey = "designhierarchyview.hideGenerates";
	public static final String designHierarchyShowUpfKey = "designhierarchyview.showUPF";
	public static final String designHierarchyShowPdColorKey = "designhierarchyview.showPDColor";
	public static final String designHierarchyUpfColorBackgroundKey = "designhierarchyview.UPFColorBackground";
	public static final String designHierarchyUpfColorTextKey = "designhierarchyview.UPFColorText";
	/**
	 * Ports, generate hiding, UPF and PD color all default to true. Ports below, alphabetical
	 * sort, prepend library and UPF background default to false, and UPF text defaults to true.
	 */
	public static final boolean designHierarchyShowPortsDefault = true;
	public static final boolean designHierarchyShowPortsBelowDefault = false;
	public static final boolean designHierarchySortAlphabeticallyDefault = false;
	public static final boolean designHierarchyPrependLibraryDefault = false;
	public static final boolean designHierarchyHideGeneratesDefault = true;
	public static final boolean designHierarchyShowUpfDefault = true;
	public static final boolean designHierarchyShowPdColorDefault = true;
	public static final boolean designHierarchyUpfColorBackgroundDefault = false;
	public static final boolean designHierarchyUpfColorTextDefault = true;

	/**
	 * The trace-connection view keys. Declarations and port connections default to true, while
	 * content-as-list and ports-below default to false.
	 */
	public static final String traceConnectionsShowPortsKey = "traceconnectionsview.showPorts";
	public static final String traceConnectionsShowPortsBelowKey = "traceconnectionsview.showPortsBelow";
	public static final String traceConnectionsShowContentAsListKey = "traceconnectionsview.showContentAsList";
	public static final String traceConnectionsShowDeclarationsKey = "traceconnectionsview.showDeclarations";
	public static final String traceConnectionsShowPortConnectionsKey = "traceconnectionsview.showPortConnections";

	public static final boolean traceConnectionsShowPortsDefault = true;
	public static final boolean traceConnectionsShowPortsBelowDefault = false;
	public static final boolean traceConnectionsShowContentAsListDefault = false;
	public static final boolean traceConnectionsShowDeclarationsDefault = true;
	public static final boolean traceConnectionsShowPortConnectionsDefault = true;

	/**
	 * The UVM-components view keys share the prefix 'uvmcomponentsview.' and use underscore
	 * suffixes, unlike the camel-case suffixes of the design hierarchy.
	 */
	public static final String uvmComponentsPrefsChangedKey = "uvmcomponentsview.prefs_changed";
	public static final boolean uvmComponentsPrefsChangedDefault = false;
	public static final String uvmComponentsShowUvmMembersKey = "uvmcomponentsview.show_uvm_members";
	public static final String uvmComponentsGroupByPackageKey = "uvmcomponentsview.group_by_package";
	public static final String uvmComponentsPrependPackageKey = "uvmcomponentsview.prepend_package";
	public static final String uvmComponentsSortByCategoryKey = "uvmcomponentsview.sort_by_category";
	public static final String uvmComponentsShowOnlyPublicKey = "uvmcomponentsview.show_only_public";
	public static final String uvmComponentsShowAllInheritedKey = "uvmcomponentsview.show_all_inherited";
	public static final String uvmComponentsShowPredefinedKey = "uvmcomponentsview.show_predefined";
	public static final String uvmComponentsShowFieldsKey = "uvmcomponentsview.show_fields";
	public static final String uvmComponentsShowFunctionsKey = "uvmcomponentsview.show_functions";
	public static final String uvmComponentsShowTasksKey = "uvmcomponentsview.show_tasks";
	public static final String uvmComponentsShowMethodsKey = "uvmcomponentsview.show_methods";
	public static final String uvmComponentsShowEventKey = "uvmcomponentsview.show_event";
	public static final String uvmComponentsShowDefinitionLayerKey = "uvmcomponentsview.show_definition_layer";
	/**
	 * Of these defaults, member, package-prepend and all the show-member-kind flags are true.
	 * Grouping, category sort, public-only, all-inherited and predefined are false.
	 */
	public static final boolean uvmComponentsShowUvmMembersDefault = true;
	public static final boolean uvmComponentsGroupByPackageDefault = false;
	public static final boolean uvmComponentsPrependPackageDefault = true;
	public static final boolean uvmComponentsSortByCategoryDefault = false;

	public static final boolean uvmComponentsShowOnlyPublicDefault = false;
	public static final boolean uvmComponentsShowAllInheritedDefault = false;
	public static final boolean uvmComponentsShowPredefinedDefault = false;
	public static final boolean uvmComponentsShowFieldsDefault = true;
	public static final boolean uvmComponentsShowFunctionsDefault = true;
	public static final boolean uvmComponentsShowTasksDefault = true;
	public static final boolean uvmComponentsShowMethodsDefault = true;
	public static final boolean uvmComponentsShowEventDefault = true;
	public static final boolean uvmComponentsShowDefinitionLayerDefault = true;

	/**
	 * The verification-hierarchy keys. Their accessors further down read and write them with no
	 * Default constants alongside.
	 */
	public static final String verificationHierarchyShowPortsKey = "verificationhierarchyview.showPorts";
	public static final String verificationHierarchyShowPortsBelowKey = "verificationhierarchyview.showPortsBelow";
	public static final String verificationHierarchyPrependPackageKey = "verificationhierarchyview.prependPackage";
	public static final String verificationHierarchySortAlphabeticallyKey = "verificationhierarchyview.sortAlphabetically";
	public static final String verificationHierarchyShowComponentsOnlyKey = "verificationhierarchyview.showComponentsOnly";

	public static final String registersViewSortByAddressKey = "registersview.sortByAddress";
	public static final String registersViewShowInspectViewWaveDromKey = "registersview.showInspectViewWaveDrom";

	/**
	 * The factory-override and config-db view keys. Each one has a getter and a setter near the
	 * end of the class.
	 */
	public static final String factoryOverridesHideUnusedOverridesKey = "factoryOverridesView.hideUnusedOverrides";
	public static final String factoryOverridesHideChainOverridesKey = "factoryOverridesView.hideChainOverrides";
	public static final String factoryOverridesHideDirectOverridesKey = "factoryOverridesView.hideDirectOverrides";
	public static final String factoryOverridesShowInspectPanelKey = "factoryOverridesView.showInspectPanel";

	public static final String configDbHideUnassociatedSettersKey = "configDBView.hideUnassociatedSetters";
	public static final String configDbHideUnassociatedGettersKey = "configDBView.hideUnassociatedGetters";
	public static final String configDbHideAssociatedSettersAndGettersKey = "configDBView.hideAssociatedSettersAndGetters";
	public static final String configDbSortByExecKey = "configDBView.sortByExec";
	public static final String configDbHideReadOnlySettersKey = "configDBView.hideReadOnlySetters";

	public static final String powerFormatShowInspectPanelKey = "powerFormatView.showInspectPanel";

	/**
	 * Of the view defaults in this group, only powerFormatShowInspectPanelDefault and
	 * configDbSortByExecDefault are true.
	 */
	public static final boolean powerFormatShowInspectPanelDefault = true;
	public static final boolean configDbHideUnassociatedSettersDefault = false;
	public static final boolean configDbHideUnassociatedGettersDefault = false;
	public static final boolean configDbHideAssociatedSettersAndGettersDefault = false;
	public static final boolean configDbSortByExecDefault = true;

	/**
	 * The type-hierarchy view keys. The three hierarchy modes (subtype, supertype, type) are
	 * separate boolean keys rather than one choice.
	 */
	public static final String typeHierarchyShowSubtypeHierarchyKey = "typehierarchyview.show_subtype_hierarchy";
	public static final String typeHierarchyShowSupertypeHierarchyKey = "typehierarchyview.show_supertype_hierarchy";
	public static final String typeHierarchyShowTypeHierarchyKey = "typehierarchyview.show_type_hierarchy";
	public static final String typeHierarchySortByCategoryKey = "typehierarchyview.sort_by_category";
	public static final String typeHierarchyShowOnlyPublicKey = "typehierarchyview.show_only_public";
	public static final String typeHierarchyShowAllInheritedKey = "typehierarchyview.show_all_inherited";
	public static final String typeHierarchyShowPredefinedKey = "typehierarchyview.show_predefined";
	public static final String typeHierarchyShowFieldsKey = "typehierarchyview.show_fields";
	public static final String typeHierarchyShowMethodsKey = "typehierarchyview.show_methods";
	public static final String typeHierarchyShowFunctionsKey = "typehierarchyview.show_functions";
	public static final String typeHierarchyShowTasksKey = "typehierarchyview.show_tasks";
	public static final String typeHierarchyShowTcmsKey = "typehierarchyview.show_tcms";
	public static final String typeHierarchyShowEventKey = "typehierarchyview.show_event";
	public static final String typeHierarchyShowOnEventKey = "typehierarchyview.show_onevent";
	public static final String typeHierarchyShowConstraintsKey = "typehierarchyview.show_constraints";
	public static final String typeHierarchyShowCoverDefinitionsKey = "typehierarchyview.show_cover_definitions";
	public static final String typeHierarchyShowDefinitionLayerKey = "typehierarchyview.show_definition_layer";
	public static final String typeHierarchyPrependPackageKey = "typehierarchyview.prepend_package";

	/**
	 * Exactly one of the three hierarchy-mode defaults, the type hierarchy, is true. The subtype
	 * and supertype defaults are false.
	 */
	public static final boolean typeHierarchyShowSubtypeHierarchyDefault = false;
	public static final boolean typeHierarchyShowSupertypeHierarchyDefault = false;
	public static final boolean typeHierarchyShowTypeHierarchyDefault = true;
	public static final boolean typeHierarchySortByCategoryDefault = true;
	public static final boolean typeHierarchyShowOnlyPublicDefault = false;
	public static final boolean typeHierarchyShowAllInheritedDefault = false;
	public static final boolean typeHierarchyShowPredefinedDefault = true;
	public static final boolean typeHierarchyShowFieldsDefault = true;
	public static final boolean typeHierarchyShowMethodsDefault = true;
	public static final boolean typeHierarchyShowFunctionsDefault = true;
	public static final boolean typeHierarchyShowTasksDefault = true;
	public static final boolean typeHierarchyShowTcmsDefault = true;
	public static final boolean typeHierarchyShowEventDefault = false;
	public static final boolean typeHierarchyShowOnEventDefault = false;
	public static final boolean typeHierarchyShowConstraintsDefault = false;
	public static final boolean typeHierarchyShowCoverDefinitionsDefault = true;
	public static final boolean typeHierarchyShowDefinitionLayerDefault = false;

	public static final String sequenceTreePrependPackageKey = "sequencetreeview.prependPackage";
	public static final boolean sequenceTreePrependPackageDefault = false;

	public static final String callHierarchyPrependPackageKey = "callhierarchyview.prependPackage";
	public static final boolean callHierarchyPrependPackageDefault = false;

	/**
	 * Hiding overrides and hiding named begin-ends default to true. The other call-hierarchy hide
	 * flags default to false.
	 */
	public static final String callHierarchyHideOverridesKey = "callHierarchyView.hideOverrides";
	public static final boolean callHierarchyHideOverridesDefault = true;

	public static final String callHierarchyHideConditionalsKey = "callHierarchyView.hideConditionals";
	public static final boolean callHierarchyHideConditionalsDefault = false;

	public static final String callHierarchyHideForksKey = "callHierarchyView.hideForks";
	public static final boolean callHierarchyHideForksDefault = false;

	public static final String callHierarchyHideNamedBeginEndsKey = "callHierarchyView.hideNamedBeginEnds";
	public static final boolean callHierarchyHideNamedBeginEndsDefault = true;

	public static final String callHierarchyLinkWithEditorKey = "callHierarchyView.linkWithEditor";
	public static final boolean callHierarchyLinkWithEditorDefault = false;

	public static final String callHierarchyShowAllSimilarLayersKey = "callHierarchyView.showAllSimilarLayers";
	public static final boolean callHierarchyShowAllSimilarLayersDefault = false;

	/**
	 * The strategy is stored as the enum's toString text. The enum-typed default
	 * callHierarchyDefaultStrategy is declared separately, further down.
	 */
	public static final String callHierarchyStrategyKey = "callHierarchyView.strategy";

	/**
	 * Returns the stored template name, or an empty string when the key has neither a value nor a
	 * default.
	 */
	public static String getLastNewFileTemplate() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getString(lastNewFileTemplateKey);
	}

	public static void setLastNewFileTemplate(String template) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(lastNewFileTemplateKey, template);
	}

	/**
	 * Design-hierarchy getters and setters, one of each per key declared above, all on the shared
	 * store.
	 */
	public static boolean isDesignHierarchyShowPorts() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(designHierarchyShowPortsKey);
	}

	public static boolean isDesignHierarchyShowPortsBelow() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(designHierarchyShowPortsBelowKey);
	}

	public static boolean isDesignHierarchySortAlphabetically() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(designHierarchySortAlphabeticallyKey);
	}

	public static boolean isDesignHierarchyPrependLibrary() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(designHierarchyPrependLibraryKey);
	}

	public static boolean isDesignHierarchyHideGenerates() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(designHierarchyHideGeneratesKey);
	}

	public static boolean isDesignHierarchyShowUpf() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(designHierarchyShowUpfKey);
	}

	public static boolean isDesignHierarchyShowPdColor() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(designHierarchyShowPdColorKey);
	}

	public static boolean isDesignHierarchyUpfColorBackground() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(designHierarchyUpfColorBackgroundKey);
	}

	public static boolean isDesignHierarchyUpfColorText() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(designHierarchyUpfColorTextKey);
	}

	public static void setDesignHierarchyShowPorts(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(designHierarchyShowPortsKey, value);
	}

	public static void setDesignHierarchyShowPortsBelow(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(designHierarchyShowPortsBelowKey, value);
	}

	public static void setDesignHierarchySortAlphabetically(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(designHierarchySortAlphabeticallyKey, value);
	}

	public static void setDesignHierarchyPrependLibrary(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(designHierarchyPrependLibraryKey, value);
	}

	public static void setDesignHierarchyHideGenerates(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(designHierarchyHideGeneratesKey, value);
	}

	public static void setDesignHierarchyShowUpf(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(designHierarchyShowUpfKey, value);
	}

	public static void setDesignHierarchyShowPdColor(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(designHierarchyShowPdColorKey, value);
	}

	public static void setDesignHierarchyUpfColorBackground(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(designHierarchyUpfColorBackgroundKey, value);
	}

	public static void setDesignHierarchyUpfColorText(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(designHierarchyUpfColorTextKey, value);
	}

	public static boolean isTraceConnectionsShowPorts() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(traceConnectionsShowPortsKey);
	}

	public static boolean isTraceConnectionsShowPortsBelow() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(traceConnectionsShowPortsBelowKey);
	}

	public static boolean isTraceConnectionsShowContentAsList() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(traceConnectionsShowContentAsListKey);
	}

	public static boolean isTraceConnectionsShowDeclarations() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(traceConnectionsShowDeclarationsKey);
	}

	public static boolean isTraceConnectionsShowPortConnections() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(traceConnectionsShowPortConnectionsKey);
	}

	public static void setTraceConnectionsShowPorts(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(traceConnectionsShowPortsKey, value);
	}

	public static void setTraceConnectionsShowPortsBelow(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(traceConnectionsShowPortsBelowKey, value);
	}

	public static void setTraceConnectionsShowContentAsList(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(traceConnectionsShowContentAsListKey, value);
	}

	public static void setTraceConnectionsShowDeclarations(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(traceConnectionsShowDeclarationsKey, value);
	}

	public static void setTraceConnectionsShowPortConnections(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(traceConnectionsShowPortConnectionsKey, value);
	}

	public static boolean isUvmComponentsShowUvmMembers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(uvmComponentsShowUvmMembersKey);
	}

	public static boolean isUvmComponentsPrependPackage() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(uvmComponentsPrependPackageKey);
	}

	public static boolean isUvmComponentsGroupByPackage() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(uvmComponentsGroupByPackageKey);
	}

	public static boolean isUvmComponentsSortByCategory() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(uvmComponentsSortByCategoryKey);
	}

	public static boolean isUvmComponentsShowOnlyPublic() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(uvmComponentsShowOnlyPublicKey);
	}

	public static boolean isUvmComponentsShowAllInherited() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(uvmComponentsShowAllInheritedKey);
	}

	public static boolean isUvmComponentsShowPredefined() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(uvmComponentsShowPredefinedKey);
	}

	public static boolean isUvmComponentsShowFields() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(uvmComponentsShowFieldsKey);
	}

	public static boolean isUvmComponentsShowFunctions() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(uvmComponentsShowFunctionsKey);
	}

	public static boolean isUvmComponentsShowTasks() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(uvmComponentsShowTasksKey);
	}

	public static boolean isUvmComponentsShowEvent() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(uvmComponentsShowEventKey);
	}

	public static boolean isUvmComponentsShowMethods() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(uvmComponentsShowMethodsKey);
	}

	public static boolean isUvmComponentsShowDefinitionLayer() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(uvmComponentsShowDefinitionLayerKey);
	}

	public static void setUvmComponentsShowUvmMembers(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(uvmComponentsShowUvmMembersKey, value);
	}

	public static void setUvmComponentsGroupByPackage(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(uvmComponentsGroupByPackageKey, value);
	}

	public static void setUvmComponentsPrependPackage(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(uvmComponentsPrependPackageKey, value);
	}

	public static void setUvmComponentsSortByCategory(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(uvmComponentsSortByCategoryKey, value);
	}

	public static void setUvmComponentsShowOnlyPublic(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(uvmComponentsShowOnlyPublicKey, value);
	}

	public static void setUvmComponentsShowAllInherited(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(uvmComponentsShowAllInheritedKey, value);
	}

	public static void setUvmComponentsShowPredefined(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(uvmComponentsShowPredefinedKey, value);
	}

	public static void setUvmComponentsShowFields(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(uvmComponentsShowFieldsKey, value);
	}

	public static void setUvmComponentsShowFunctions(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(uvmComponentsShowFunctionsKey, value);
	}

	public static void setUvmComponentsShowMethods(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(uvmComponentsShowMethodsKey, value);
	}

	public static void setUvmComponentsShowTasks(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(uvmComponentsShowTasksKey, value);
	}

	public static void setUvmComponentsShowEvent(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(uvmComponentsShowEventKey, value);
	}

	public static void setUvmComponentsShowDefinitionLayer(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(uvmComponentsShowDefinitionLayerKey, value);
	}

	public static boolean isVerificationHierarchyShowPorts() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(verificationHierarchyShowPortsKey);
	}

	public static boolean isVerificationHierarchyShowPortsBelow() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(verificationHierarchyShowPortsBelowKey);
	}

	public static boolean isVerificationHierarchyShowComponentsOnly() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(verificationHierarchyShowComponentsOnlyKey);
	}

	public static boolean isVerificationHierarchyPrependPackage() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(verificationHierarchyPrependPackageKey);
	}

	public static boolean isVerificationHierarchySortAlphabetically() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(verificationHierarchySortAlphabeticallyKey);
	}

	public static void setVerificationHierarchyShowPorts(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(verificationHierarchyShowPortsKey, value);
	}

	public static void setVerificationHierarchyShowPortsBelow(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(verificationHierarchyShowPortsBelowKey, value);
	}

	public static void setVerificationHierarchyShowComponentsOnly(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(verificationHierarchyShowComponentsOnlyKey, value);
	}

	public static void setVerificationHierarchyPrependPackage(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(verificationHierarchyPrependPackageKey, value);
	}

	public static void setVerificationHierarchySortAlphabetically(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(verificationHierarchySortAlphabeticallyKey, value);
	}

	public static boolean isTypeHierarchyShowOnlyPublic() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowOnlyPublicKey);
	}

	public static boolean isTypeHierarchySortByCategory() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchySortByCategoryKey);
	}

	public static void setTypeHierarchySortByCategory(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchySortByCategoryKey, value);
	}

	public static boolean isTypeHierarchyShowAllInherited() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowAllInheritedKey);
	}

	public static boolean isTypeHierarchyShowPredefined() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowPredefinedKey);
	}

	public static boolean isTypeHierarchyShowSubtypeHierarchy() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowSubtypeHierarchyKey);
	}

	public static boolean isTypeHierarchyShowSupertypeHierarchy() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowSupertypeHierarchyKey);
	}

	public static boolean isTypeHierarchyShowTypeHierarchy() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowTypeHierarchyKey);
	}

	public static boolean isTypeHierarchyShowDefinitionLayer() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowDefinitionLayerKey);
	}

	public static boolean isTypeHierarchyPrependPackage() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyPrependPackageKey);
	}

	public static boolean isTypeHierarchyShowFields() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowFieldsKey);
	}

	public static boolean isTypeHierarchyShowMethods() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowMethodsKey);
	}

	public static boolean isTypeHierarchyShowFunctions() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowFunctionsKey);
	}

	public static boolean isTypeHierarchyShowTasks() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowTasksKey);
	}

	public static boolean isTypeHierarchyShowTcms() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowTcmsKey);
	}

	public static boolean isTypeHierarchyShowEvent() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowEventKey);
	}

	public static boolean isTypeHierarchyShowOnEvent() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowOnEventKey);
	}

	public static boolean isTypeHierarchyShowConstraints() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowConstraintsKey);
	}

	public static boolean isTypeHierarchyShowCoverDefinitions() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(typeHierarchyShowCoverDefinitionsKey);
	}

	public static void setTypeHierarchyShowOnlyPublic(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowOnlyPublicKey, value);
	}

	public static void setTypeHierarchyShowAllInherited(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowAllInheritedKey, value);
	}

	public static void setTypeHierarchyShowPredefined(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowPredefinedKey, value);
	}

	public static void setTypeHierarchyShowSubtypeHierarchy(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowSubtypeHierarchyKey, value);
	}

	public static void setTypeHierarchyShowSupertypeHierarchy(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowSupertypeHierarchyKey, value);
	}

	public static void setTypeHierarchyShowTypeHierarchy(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowTypeHierarchyKey, value);
	}

	public static void setTypeHierarchyShowFields(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowFieldsKey, value);
	}

	public static void setTypeHierarchyShowMethods(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowMethodsKey, value);
	}

	public static void setTypeHierarchyShowFunctions(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowFunctionsKey, value);
	}

	public static void setTypeHierarchyShowTasks(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowTasksKey, value);
	}

	public static void setTypeHierarchyShowTcms(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowTcmsKey, value);
	}

	public static void setTypeHierarchyShowEvent(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowEventKey, value);
	}

	public static void setTypeHierarchyShowOnEvent(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowOnEventKey, value);
	}

	public static void setTypeHierarchyShowConstraints(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowConstraintsKey, value);
	}

	public static void setTypeHierarchyShowCoverDefinitions(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowCoverDefinitionsKey, value);
	}

	public static void setTypeHierarchyShowDefinitionLayer(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyShowDefinitionLayerKey, value);
	}

	public static void setTypeHierarchyPrependPackage(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(typeHierarchyPrependPackageKey, value);
	}

	public static boolean isSequenceTreePrependPackage() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(sequenceTreePrependPackageKey);
	}

	public static void setSequenceTreePrependPackage(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(sequenceTreePrependPackageKey, value);
	}

	/**
	 * CALLEE, evaluated when this class is initialized. It is also what getCallHierarchyStrategy
	 * returns for any text other than CALLER.
	 */
	public static final CallHierarchyComputeStrategy callHierarchyDefaultStrategy = CallHierarchyComputeStrategy.CALLEE;

	public static final String callHierarchyShowInspectPanelKey = "callHierarchyView.showInspectPanel";
	public static final boolean callHierarchyShowInspectPanelDefault = true;

	/**
	 * The Integer default for this key, 100, is declared further down in the quick-query section.
	 */
	public static final String quickQueryMaxElementsPerCategoryKey = "quickQuery.maxElementsPerCategory";

	public static boolean isCallHierarchyPrependPackage() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(callHierarchyPrependPackageKey);
	}

	public static boolean isCallHierarchyHideOverrides() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(callHierarchyHideOverridesKey);
	}

	public static boolean isCallHierarchyHideConditionals() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(callHierarchyHideConditionalsKey);
	}

	public static boolean isCallHierarchyHideForks() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(callHierarchyHideForksKey);
	}

	public static boolean isCallHierarchyHideNamedBeginEnds() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(callHierarchyHideNamedBeginEndsKey);
	}

	public static boolean isCallHierarchyLinkWithEditor() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(callHierarchyLinkWithEditorKey);
	}

	public static boolean isCallHierarchyShowAllSimilarLayers() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(callHierarchyShowAllSimilarLayersKey);
	}

	/**
	 * Only text equal to CALLER's toString selects CALLER. Anything else, including the empty
	 * string an unset key returns, selects CALLEE, the same constant as
	 * callHierarchyDefaultStrategy.
	 */
	public static CallHierarchyComputeStrategy getCallHierarchyStrategy() {
		// equals is called on the value returned by getString, which JFace stores give as
		// non-null, an empty string at worst.
		if (DVTPlugin.getInstance().getLsPreferenceStore().getString(callHierarchyStrategyKey)
				.equals(CallHierarchyComputeStrategy.CALLER.toString())) {
			return CallHierarchyComputeStrategy.CALLER;
		} else {
			return CallHierarchyComputeStrategy.CALLEE;
		}
	}

	public static boolean isCallHierarchyShowInspectPanel() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(callHierarchyShowInspectPanelKey);
	}

	public static boolean isRegistersShowInspectViewWaveDrom() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(registersViewShowInspectViewWaveDromKey);
	}

	public static void setCallHierarchyPrependPackage(boolean prependPackage) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(callHierarchyPrependPackageKey, prependPackage);
	}

	public static void setCallHierarchyHideOverrides(boolean hideOverrides) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(callHierarchyHideOverridesKey, hideOverrides);
	}

	public static void setCallHierarchyHideConditionals(boolean hideConditionals) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(callHierarchyHideConditionalsKey, hideConditionals);
	}

	public static void setCallHierarchyHideForks(boolean hideForks) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(callHierarchyHideForksKey, hideForks);
	}

	public static void setCallHierarchyHideNamedBeginEnds(boolean hideNamedBeginEnds) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(callHierarchyHideNamedBeginEndsKey, hideNamedBeginEnds);
	}

	public static void setCallHierarchyLinkWithEditor(boolean linkWithEditor) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(callHierarchyLinkWithEditorKey, linkWithEditor);
	}

	public static void setCallHierarchyShowAllSimilarLayers(boolean showAllSimilarLayers) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(callHierarchyShowAllSimilarLayersKey, showAllSimilarLayers);
	}

	/**
	 * Stores the same toString text that getCallHierarchyStrategy compares against, so setting
	 * CALLER or CALLEE and then reading gives back the same constant.
	 */
	public static void setCallHierarchyStrategy(CallHierarchyComputeStrategy callHierarchyComputeStrategy) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(callHierarchyStrategyKey, callHierarchyComputeStrategy.toString());
	}

	public static void setCallHierarchyShowInspectPanel(boolean showInspectPanel) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(callHierarchyShowInspectPanelKey, showInspectPanel);
	}

	public static void setRegistersShowInspectViewWaveDrom(boolean show) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(registersViewShowInspectViewWaveDromKey, show);
	}

	/**
	 * ==============================================================================
	 * Quick Query support for ai
	 * ==============================================================================
	 */
	public static final Integer quickQueryMaxElementsPerCategoryDefault = 100;

	/**
	 * Returns the stored int, or 0 when the key has neither a value nor a default.
	 */
	public static int getQuickQueryMaxElementsPerCategory() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getInt(quickQueryMaxElementsPerCategoryKey);
	}

	/**
	 * ==============================================================================
	 * Ai settings support
	 * ==============================================================================
	 */
	public static final String aiInsertShowCodeCompletionsKey = "ai.insertShowCodeCompletionsInDefaultListEnable";
	public static final boolean aiInsertShowCodeCompletionsDefault = true;
	public static final String aiClipboardPromptSnippetKey = "ai.clipboardPromptSnippetEnable";
	public static final boolean aiClipboardPromptSnippetDefault = true;
	public static final String aiSendKeyPreferenceKey = "ai.sendKeyPreference";
	/**
	 * Computed when this class is initialized, as ENTER's string value, which is the same form
	 * that setAiSendKey stores.
	 */
	public static final String aiSendKeyDefault = ChatSendKeyPref.ENTER.getValue();
	public static final String aiBashToolUnrestrictedCommandsKey = "ai.bashToolUnrestrictedCommands";
	public static final String aiBashToolUnrestrictedCommandsDefault = "";

	/**
	 * Both null and '' give an empty array. Otherwise String.split applies, which keeps inner
	 * empty fields and drops trailing ones, so 'ls;;pwd;' gives ['ls', '', 'pwd'].
	 */
	public static String[] parseSemicolonList(String raw) {
		if (raw == null || raw.isEmpty()) {
			return new String[0];
		}
		return raw.split(";");
	}

	public static boolean isAiInsertShowCodeCompletionsInDefaultList() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(aiInsertShowCodeCompletionsKey);
	}

	public static boolean isAiClipboardPromptSnippet() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(aiClipboardPromptSnippetKey);
	}

	/**
	 * Converts the stored text back to the enum through ChatSendKeyPref.of. setAiSendKey writes
	 * getValue(), so the two form a round trip.
	 */
	public static ChatSendKeyPref getAiSendKey() {
		return ChatSendKeyPref.of(DVTPlugin.getInstance().getLsPreferenceStore().getString(aiSendKeyPreferenceKey));
	}

	/**
	 * The commands are stored as one ';'-joined string and parsed by parseSemicolonList, so an
	 * empty setting yields no commands.
	 */
	public static String[] getAiBashToolUnrestrictedCommands() {
		return parseSemicolonList(DVTPlugin.getInstance().getLsPreferenceStore().getString(aiBashToolUnrestrictedCommandsKey));
	}

	public static void setAiInsertShowCodeCompletionsInDefaultList(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(aiInsertShowCodeCompletionsKey, value);
	}

	public static void setAiClipboardPromptSnippet(boolean value) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(aiClipboardPromptSnippetKey, value);
	}

	public static void setAiSendKey(ChatSendKeyPref key) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(aiSendKeyPreferenceKey, key.getValue());
	}

	/**
	 * Joins the commands with ';'. An empty array stores '' and reads back as an empty array,
	 * while an entry that contains ';' itself reads back as two entries.
	 */
	public static void setAiBashToolUnrestrictedCommands(String[] commands) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(aiBashToolUnrestrictedCommandsKey, String.join(";", commands));
	}

	/**
	 * ==============================================================================
	 * MCP settings
	 * ==============================================================================
	 */
	public static final String mcpAgentSkillsEnableKey = "mcp.agentSkillsEnable";
	/**
	 * Defaults to true. isMcpAgentSkillsEnable and setMcpAgentSkillsEnable are the only accessors
	 * for this key.
	 */
	public static final boolean mcpAgentSkillsEnableDefault = true;

	public static boolean isMcpAgentSkillsEnable() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(mcpAgentSkillsEnableKey);
	}

	public static void setMcpAgentSkillsEnable(boolean enable) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(mcpAgentSkillsEnableKey, enable);
	}

	/**
	 * ==============================================================================
	 * Highlighting colors
	 * ==============================================================================
	 */
	public static final String highlightDefaultKey = "highlight.default";
	public static final String highlightCommentKey = "highlight.comment";
	public static final String highlightKeywordKey = "highlight.keyword";
	public static final String highlightInitKey = "highlight.init";
	public static final String highlightIrunCollectionKeywordsKey = "highlight.irun_collection_keywords";
	public static final String highlightNonDvtKey = "highlight.non_dvt";
	public static final String highlightNumberKey = "highlight.number";
	public static final String highlightStringKey = "highlight.string";
	public static final String highlightCommentHyperlinkKey = "highlight.comment_hyperlink";

	/**
	 * Nine highlight categories. Each one has a key, an RGB default, a bold default and an italic
	 * default under matching name stems. The RGB values are plain data objects and hold no SWT
	 * resources.
	 */
	public static final RGB highlightDefaultColor = new RGB(0, 0, 0);
	public static final RGB highlightCommentColor = new RGB(128, 128, 128);
	public static final RGB highlightKeywordColor = new RGB(139, 0, 0);
	public static final RGB highlightInitColor = new RGB(0, 0, 255);
	public static final RGB highlightIrunCollectionKeywordsColor = new RGB(0, 128, 0);
	public static final RGB highlightNonDvtColor = new RGB(0, 0, 0);
	public static final RGB highlightNumberColor = new RGB(0, 0, 255);
	public static final RGB highlightStringColor = new RGB(204, 0, 204);
	public static final RGB highlightCommentHyperlinkColor = new RGB(50, 50, 156);

	/**
	 * Bold is on by default for four of the nine categories: keyword, init, irun collection
	 * keywords and the non_dvt category.
	 */
	public static final boolean highlightDefaultBoldDefault = false;
	public static final boolean highlightCommentBoldDefault = false;
	public static final boolean highlightKeywordBoldDefault = true;
	public static final boolean highlightInitBoldDefault = true;
	public static final boolean highlightIrunCollectionKeywordsBoldDefault = true;
	public static final boolean highlightNonDvtBoldDefault = true;
	public static final boolean highlightNumberBoldDefault = false;
	public static final boolean highlightStringBoldDefault = false;
	public static final boolean highlightCommentHyperlinkBoldDefault = false;
	/**
	 * Italic is on by default only for comment and comment hyperlink.
	 */
	public static final boolean highlightDefaultItalicDefault = false;
	public static final boolean highlightCommentItalicDefault = true;
	public static final boolean highlightKeywordItalicDefault = false;
	public static final boolean highlightInitItalicDefault = false;
	public static final boolean highlightIrunCollectionKeywordsItalicDefault = false;
	public static final boolean highlightNonDvtItalicDefault = false;
	public static final boolean highlightNumberItalicDefault = false;
	public static final boolean highlightStringItalicDefault = false;
	public static final boolean highlightCommentHyperlinkItalicDefault = true;

	/**
	 * ==============================================================================
	 * Text editor settings
	 * ==============================================================================
	 */
	public static final String maxPathProposalsNumberKey = "max_path_proposals_number";
	public static final int maxPathProposalsNumberDefault = 10;

	public static final String maxCharactersPerLineKey = "max_characters_per_line";
	public static final String maxConsecutiveLinesKey = "max_consecutive_lines";

	/**
	 * Both limits are stored as Strings, '512' and '8', unlike the int
	 * maxPathProposalsNumberDefault, so whoever reads them has to parse the text.
	 */
	public static final String maxCharactersPerLineDefault = "512";
	public static final String maxConsecutiveLinesDefault = "8";

	public static final String clearSelectionFocusLostKey = "clear_selection_focus_lost";
	public static final boolean clearSelectionFocusLostDefault = false;

	public static final String showReadOnlyDecoratorsKey = "showReadOnlyDecorators";
	public static final boolean showReadOnlyDecoratorsDefault = false;
	public static final String readOnlyDecoratorKey = "readOnlyDecorator";
	/**
	 * '[RO]' is the default decorator text, paired with the read-only decorator key above. The
	 * switch that shows the decorators defaults to false.
	 */
	public static final String readOnlyDecoratorText = "[RO]";

	public static final String editorEmulationModeKey = "editor_emulation_mode";

	public static final String breadcrumbTypeKey = "breadcrumb_type";
	/**
	 * A comma-separated list of four breadcrumb kinds.
	 */
	public static final String breadcrumbTypeDefault = "DESIGN,VERIFICATION,SCOPE,FILESYSTEM";

	public static final String diagramSearchJumpToFirstMatchKey = "diagram.search_jump_to_first_match";
	public static final boolean diagramSearchJumpToFirstMatchDefault = false;

	public static final String diagramGenerationTimeoutKey = "diagram.diagram_generation_timeout";
	/**
	 * Computed once when this class is initialized: DConstants.phaseTimeout divided by 1000L with
	 * integer division, then cast to int. For example, a value of 2500 would give 2.
	 */
	public static final int diagramGenerationTimeoutDefault = (int) (DConstants.phaseTimeout / 1000L);
	public static final String diagramLayoutRetriesKey = "diagram.diagram_layout_retries";
	/**
	 * Copied from DConstants.layoutPhaseRetries at class initialization, or at compile time if
	 * that field is itself a compile-time constant.
	 */
	public static final int diagramLayoutRetriesDefault = DConstants.layoutPhaseRetries;

	public static final String diagramReverseArrowsKey = "diagram.reverse_arrows";
	public static final boolean diagramReverseArrowsDefault = false;
	public static final String diagramInvertColorsKey = "diagram.invert_colors";
	public static final boolean diagramInvertColorsDefault = false;
	/**
	 * The key text of both magnifier keys begins 'daigram.', and stored values are found only
	 * under that exact spelling.
	 */
	public static final String diagramMagnifierZoomKey = "daigram.magnifier.zoom";
	public static final String diagramMagnifierSizeRatioKey = "daigram.magnifier.size_ratio";

	public static final String allDesignDiagramsFiltersKey = "diagramfilters.all_design_diagrams_filters";
	/**
	 * Three filter sets joined by newSetMarker. Each set starts with its name line, followed by
	 * one directive per line. The 'Clock & Reset' set repeats the directives of the two sets
	 * before it. Directives hide, show or color ports and signals matching a regular expression,
	 * and '(?i)' makes the clk, clock, rst and reset patterns case-insensitive.
	 */
	public static final String allDesignDiagramsFiltersDefault = "Clock (predefined)\nreduceGates\nhide ports, signals matching .*\n"
			+ "show ports, signals matching (?i).*clk.*\ncolor ports, signals matching (?i).*clk.* using green\n"
			+ "show ports, signals matching (?i).*clock.*\ncolor ports, signals matching (?i).*clock.* using green"
			+ newSetMarker + "Reset (predefined)\nreduceGates\nhide ports, signals matching .*\n"
			+ "show ports, signals matching (?i).*rst.*\ncolor ports, signals matching (?i).*rst.* using blue\n"
			+ "show ports, signals matching (?i).*reset.*\ncolor ports, signals matching (?i).*reset.* using blue"
			+ newSetMarker + "Clock & Reset (predefined)\nreduceGates\nhide ports, signals matching .*\n"
			+ "show ports, signals matching (?i).*clk.*\ncolor ports, signals matching (?i).*clk.* using green\n"
			+ "show ports, signals matching (?i).*clock.*\ncolor ports, signals matching (?i).*clock.* using green\n"
			+ "show ports, signals matching (?i).*rst.*\ncolor ports, signals matching (?i).*rst.* using blue\n"
			+ "show ports, signals matching (?i).*reset.*\ncolor ports, signals matching (?i).*reset.* using blue";
	public static final String allChDiagramFiltersKey = "diagramfilters.all_ch_diagram_filters";

	/**
	 * A single set with no marker: the name line, a reducePorts line, then two color directives
	 * whose alternations match either spelling, e.g. 'driver' or 'drv'.
	 */
	public static final String allChDiagramFiltersDefault = "Driver & Monitor (predefined)\nreducePorts\n"
			+ "color instances, types matching .*(driver|drv).* using lightgreen\n"
			+ "color instances, types matching .*(monitor|mon).* using lightskyblue";

	public static final String favoriteSearchesKey = "favorite.searches";
	/**
	 * Computed by a method call during class initialization. An exception thrown by
	 * RfReferencesUtils.getDefaultSearches would therefore surface as a failure to initialize
	 * PrefConst itself.
	 */
	public static final String favoriteSearchesDefault = RfReferencesUtils.getDefaultSearches();

	public static final String traceConnectionsIgnoreAlwaysBlocksKey = "traceconnections.ignoreAlwaysBlocks";
	/**
	 * Of the trace-connection ignore flags, only non-blocking assignments default to true. Always
	 * blocks, concurrent assignments, processes and the trace-diagram link default to false.
	 */
	public static final boolean traceConnectionsIgnoreAlwaysBlocksDefault = false;
	public static final String traceConnectionsIgnoreNonBlockingAssignmentsKey = "traceconnections.ignoreNonBlockingAssignments";
	public static final boolean traceConnectionsIgnoreNonBlockingAssignmentsDefault = true;
	public static final String traceConnectionsIgnoreConcurrentAssignmentsKey = "traceconnections.ignoreConcurrentAssignments";
	public static final boolean traceConnectionsIgnoreConcurrentAssignmentsDefault = false;
	public static final String traceConnectionsIgnoreProcessesKey = "traceconnections.ignoreProcesses";
	public static final boolean traceConnectionsIgnoreProcessesDefault = false;
	public static final String traceConnectionsLinkWithTraceDiagramKey = "traceconnections.linkWithTraceDiagram";
	public static final boolean traceConnectionsLinkWithTraceDiagramDefault = false;

	public static final String designDiagramsStartingTypeKey = "designdiagrams.starting_type";
	/**
	 * The name of KLayDiagramKind.SCHEMATIC, computed at class initialization.
	 */
	public static final String designDiagramsStartingTypeDefault = KLayDiagramKind.SCHEMATIC.getName();
	public static final String schematicShowDetailsInAlwaysBlocksKey = "designdiagrams.schematic_show_details_in_always_blocks";
	public static final boolean schematicShowDetailsInAlwaysBlocksDefault = false;
	public static final String fsmHighlightPrevAndNextStatesKey = "designdiagrams.fsm_highlight_prev_and_next_states";
	public static final boolean fsmHighlightPrevAndNextStatesDefault = true;
	public static final String fsmShowNotificationsKey = "designdiagrams.fsm_show_notifications";
	public static final boolean fsmShowNotificationsDefault = true;
	public static final String fsmDirectionKey = "designdiagrams.fsm_direction";
	public static final String fsmDirectionDefault = Direction.DOWN.toString();
	/**
	 * The four toString values of the layout library's Direction, in the order UP, DOWN, LEFT,
	 * RIGHT. The default above is DOWN.
	 */
	public static final String[] fsmDirectionNames = { Direction.UP.toString(), Direction.DOWN.toString(), Direction.LEFT.toString(),
			Direction.RIGHT.toString() };
	public static final String fsmNodePlacementStrategyKey = "designdiagrams.fsm_node_placement_strategy";
	public static final String fsmNodePlacementStrategyDefault = NodePlacementStrategy.BRANDES_KOEPF.toString();
	/**
	 * Each row is a pair: a label first, then the text stored in the preference. The other
	 * two-dimensional option tables below follow the same layout.
	 */
	public static final String[][] fsmNodePlacementStrategyOptions = {
			{ "Brandes-Koepf", NodePlacementStrategy.BRANDES_KOEPF.toString() },
			{ "Network Simplex", NodePlacementStrategy.NETWORK_SIMPLEX.toString() } };
	public static final String fsmEnforceTransitionPortsKey = "designdiagrams.fsm_enforce_transition_ports";
	/**
	 * ALL_STATES_EXCEPT_INITIAL, which is the third entry of fsmEnforceTransitionPortsOptions.
	 */
	public static final String fsmEnforceTransitionPortsDefault = FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL
			.toString();
	/**
	 * A one-dimensional list of stored values with no separate labels, unlike the [][] tables.
	 */
	public static final String[] fsmEnforceTransitionPortsOptions = {
			FSMDiagramConfiguration.EnforceTransitionPortsOption.NONE.toString(),
			FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES.toString(),
			FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL.toString() };
	public static final String fsmEnforceInitialStateLayerKey = "designdiagrams.fsm_enforce_initial_state_layer";
	public static final String fsmEnforceInitialStateLayerDefault = LayerConstraint.FIRST_SEPARATE.toString();
	/**
	 * Free, First and Last map to LayerConstraint NONE, FIRST_SEPARATE and LAST_SEPARATE. The
	 * default is FIRST_SEPARATE, the 'First' row.
	 */
	public static final String[][] fsmEnforceInitialStateLayerOptions = {
			{ "Free", LayerConstraint.NONE.toString() },
			{ "First", LayerConstraint.FIRST_SEPARATE.toString() },
			{ "Last", LayerConstraint.LAST_SEPARATE.toString() } };
	public static final String fsmShowDefaultStateKey = "designdiagrams.fsm_show_default_state";
	public static final boolean fsmShowDefaultStateDefault = true;
	public static final String fsmLoopbackTransitionsKey = "designdiagrams.fsm_loopback_transitions";
	public static final boolean fsmLoopbackTransitionsDefault = false;
	/**
	 * This key text uses 'fms_' while its neighbors use 'fsm_', and stored values are found only
	 * under the exact text.
	 */
	public static final String fsmFilterCommonExpressionsKey = "designdiagrams.fms_filter_common_expressions_in_conditions";
	public static final boolean fsmFilterCommonExpressionsDefault = false;
	public static final String fsmShowEdgeTransitionLabelsKey = "designdiagrams.fsm_show_edge_transition_labels";
	public static final String fsmShowEdgeTransitionLabelsDefault = TransitionLabelType.INDEX.toString();
	/**
	 * Three label types in the order NONE, INDEX, CONDITION. The default above is INDEX.
	 */
	public static final String[] fsmShowEdgeTransitionLabelsOptions = {
			TransitionLabelType.NONE.toString(),
			TransitionLabelType.INDEX.toString(),
			TransitionLabelType.CONDITION.toString() };
	public static final String fsmHideNamesInConditionsKey = "designdiagrams.fsm_hide_names_in_conditions";
	/**
	 * The default is the single name 'reset'.
	 */
	public static final String fsmHideNamesInConditionsDefault = "reset";
	public static final String fsmExportTableFormatKey = "designdiagrams.fsm_export_table_format";
	public static final String fsmExportTableFormatDefault = TableExportFormat.CSV.toString();
	/**
	 * Four export formats as label and stored-value pairs. The default is the CSV row.
	 */
	public static final String[][] fsmExportTableFormatOptions = {
			{ "CSV", TableExportFormat.CSV.toString() },
			{ "MarkDown", TableExportFormat.MarkDown.toString() },
			{ "AsciiDoc", TableExportFormat.AsciiDoc.toString() },
			{ "rST", TableExportFormat.rST.toString() } };

	public static final String wavedromWaveformSizeKey = "wavedrom.waveform.size";
	public static final int wavedromWaveformSizeDefault = 5000;

	public static int getWaveformWaveDromSize() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getInt(wavedromWaveformSizeKey);
	}

	/**
	 * Six lane widths as label and number pairs. The label strings are the keys of the two maps
	 * below and are what bitfieldSplitModeLaneWidthKey stores.
	 */
	public static final String bitWidth8Label = "8-bit";
	public static final String bitWidth16Label = "16-bit";
	public static final String bitWidth32Label = "32-bit";
	public static final String bitWidth64Label = "64-bit";
	public static final String bitWidth128Label = "128-bit";
	public static final String bitWidth256Label = "256-bit";
	public static final int bitWidth8 = 8;
	public static final int bitWidth16 = 16;
	public static final int bitWidth32 = 32;
	public static final int bitWidth64 = 64;
	public static final int bitWidth128 = 128;
	public static final int bitWidth256 = 256;
	/**
	 * Pixels per bit shrink as widths grow. Width times pixels is 224, 448 and 896 for 8, 16 and
	 * 32 bits, and 1536 for each of 64, 128 and 256 bits.
	 */
	public static final int bitfieldPixelsPerBit8 = 28;
	public static final int bitfieldPixelsPerBit16 = 28;
	public static final int bitfieldPixelsPerBit32 = 28;
	public static final int bitfieldPixelsPerBit64 = 24;
	public static final int bitfieldPixelsPerBit128 = 12;
	public static final int bitfieldPixelsPerBit256 = 6;

	/**
	 * Map.of builds an immutable map and rejects null keys, null values and duplicate keys when it
	 * is created. The six labels are distinct, and getBitfieldSplitModeLaneWidth looks labels up
	 * here.
	 */
	public static final Map<String, Integer> bitWidthLaneWidths = Map.of(
			bitWidth8Label, bitWidth8,
			bitWidth16Label, bitWidth16,
			bitWidth32Label, bitWidth32,
			bitWidth64Label, bitWidth64,
			bitWidth128Label, bitWidth128,
			bitWidth256Label, bitWidth256);
	/**
	 * The same six labels, mapped to pixel counts. Map.of defines no iteration order, so iterating
	 * this map does not list the widths from 8 to 256.
	 */
	public static final Map<String, Integer> bitWidthPixelsPerBit = Map.of(
			bitWidth8Label, bitfieldPixelsPerBit8,
			bitWidth16Label, bitfieldPixelsPerBit16,
			bitWidth32Label, bitfieldPixelsPerBit32,
			bitWidth64Label, bitfieldPixelsPerBit64,
			bitWidth128Label, bitfieldPixelsPerBit128,
			bitWidth256Label, bitfieldPixelsPerBit256);

	public static final String bitfieldViewModeKey = "bitfield.view_mode";
	/**
	 * The toString of SPLIT, evaluated at class initialization.
	 */
	public static final String bitfieldViewModeDefault = BitfieldViewMode.SPLIT.toString();
	public static final String bitfieldSplitModeLaneWidthKey = "bitfield.split_mode_lane_width";
	/**
	 * The default is the label '32-bit', not the number 32. getBitfieldSplitModeLaneWidth turns it
	 * into 32 through the lane-width map.
	 */
	public static final String bitfieldSplitModeLaneWidthDefault = bitWidth32Label;
	public static final String bitfieldPixelsPerBitKey = "bitfield.pixels_per_bit";
	public static final int bitfieldPixelsPerBitDefault = bitfieldPixelsPerBit32;

	/**
	 * Parses the stored text with BitfieldViewMode.valueOf, which needs the exact constant name.
	 * The default is written with toString, so the two agree when toString returns the name.
	 */
	public static BitfieldViewMode getBitfieldViewMode() {
		return BitfieldViewMode.valueOf(DVTPlugin.getInstance().getLsPreferenceStore().getString(bitfieldViewModeKey));
	}

	/**
	 * Looks the stored label up in bitWidthLaneWidths: '64-bit' gives 64. Any text that is not one
	 * of the six labels, including '', gives 32.
	 */
	public static int getBitfieldSplitModeLaneWidth() {
		String splitModeLaneWidth = DVTPlugin.getInstance().getLsPreferenceStore().getString(bitfieldSplitModeLaneWidthKey);
		// The fallback 32 equals the value of the '32-bit' default label, so an unset key and the
		// default read the same.
		return bitWidthLaneWidths.getOrDefault(splitModeLaneWidth, 32);
	}

	/**
	 * Read as a plain int, independently of the lane width. Returns 0 when the key has neither a
	 * value nor a default.
	 */
	public static int getBitfieldPixelsPerBit() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getInt(bitfieldPixelsPerBitKey);
	}

	public static final String fsmTransitionTableDisabledKey = "designdiagrams.fsm_transition_table_disabled";
	public static final boolean fsmTransitionTableDisabledDefault = false;

	/**
	 * Process-wide one-shot guard for migrateDiagramExcludeFilters. It starts false on each class
	 * load and is only ever set to true.
	 */
	private static boolean userFilterMigrationDone = false;

	public static final String chDiagramsDecreasingFontKey = "chdiagrams.decreasing_font";
	public static final boolean chDiagramsDecreasingFontDefault = false;

	public static final String chDiagramsShowTypesKey = "chdiagrams.show_types";
	public static final boolean chDiagramsShowTypesDefault = true;

	public static final String chDiagramsFontSizeKey = "chdiagrams.font_size";
	/**
	 * The font size default is the int 18. The decreasing-font switch defaults to false and the
	 * show-types switch to true.
	 */
	public static final int chDiagramsFontSizeDefault = 18;

	/**
	 * Six deprecated exclude lists, a names list and a types list for each of three language
	 * families. migrateDiagramExcludeFilters reads them, turns them into filter bundles and resets
	 * them, and each has an empty default.
	 */
	@Deprecated
	public static final String chDiagramsExcludeNamesVlogKey = "chdiagrams.exclude_names_vlog";
	public static final String chDiagramsExcludeNamesVlogDefault = "";

	@Deprecated
	public static final String chDiagramsExcludeTypesVlogKey = "chdiagrams.exclude_types_vlog";
	public static final String chDiagramsExcludeTypesVlogDefault = "";

	@Deprecated
	public static final String chDiagramsExcludeNamesEdtKey = "chdiagrams.exclude_names_edt";
	public static final String chDiagramsExcludeNamesEdtDefault = "";

	@Deprecated
	public static final String chDiagramsExcludeTypesEdtKey = "chdiagrams.exclude_types_edt";
	public static final String chDiagramsExcludeTypesEdtDefault = "";

	@Deprecated
	public static final String chDiagramsExcludeNamesSlndtKey = "chdiagrams.exclude_names_slndt";
	public static final String chDiagramsExcludeNamesSlndtDefault = "";

	@Deprecated
	public static final String chDiagramsExcludeTypesSlndtKey = "chdiagrams.exclude_types_slndt";
	public static final String chDiagramsExcludeTypesSlndtDefault = "";

	/**
	 * Turns the six deprecated semicolon lists into one 'hide ... matching' filter bundle per
	 * language family and saves the bundles under allChDiagramFiltersKey. It does work at most
	 * once per class load, and only when at least one list holds text.
	 */
	public static void migrateDiagramExcludeFilters() {
		// The flag is set before anything is read, so a call that finds nothing to migrate, or one
		// that fails part-way, is not repeated in this class load.
		if (userFilterMigrationDone) return;
		userFilterMigrationDone = true;

		IPreferenceStore prefStore = DVTPlugin.getInstance().getLsPreferenceStore();

		// All six values are read before any reset, because setToDefault would otherwise erase the
		// text that buildUserFilters needs.
		String excludeNamesVlog = prefStore.getString(chDiagramsExcludeNamesVlogKey);
		String excludeTypesVlog = prefStore.getString(chDiagramsExcludeTypesVlogKey);
		String excludeNamesEdt = prefStore.getString(chDiagramsExcludeNamesEdtKey);
		String excludeTypesEdt = prefStore.getString(chDiagramsExcludeTypesEdtKey);

		String excludeNamesSlndt = prefStore.getString(chDiagramsExcludeNamesSlndtKey);
		String excludeTypesSlndt = prefStore.getString(chDiagramsExcludeTypesSlndtKey);

		// True as soon as any one of the six strings is non-empty. For example, excludeTypesEdt =
		// 'foo*' alone is enough.
		boolean nonEmpty = (excludeNamesVlog != null && !excludeNamesVlog.isEmpty())
				|| (excludeNamesEdt != null && !excludeNamesEdt.isEmpty())
				|| (excludeNamesSlndt != null && !excludeNamesSlndt.isEmpty())
				|| (excludeTypesVlog != null && !excludeTypesVlog.isEmpty())
				|| (excludeTypesEdt != null && !excludeTypesEdt.isEmpty())
				|| (excludeTypesSlndt != null && !excludeTypesSlndt.isEmpty());

		// With all six lists empty, the method leaves the store unchanged and does not call
		// initialize.
		if (!nonEmpty) return;

		// clear preferences
		prefStore.setToDefault(chDiagramsExcludeNamesVlogKey);
		prefStore.setToDefault(chDiagramsExcludeTypesVlogKey);
		prefStore.setToDefault(chDiagramsExcludeNamesEdtKey);
		prefStore.setToDefault(chDiagramsExcludeTypesEdtKey);
		prefStore.setToDefault(chDiagramsExcludeNamesSlndtKey);
		prefStore.setToDefault(chDiagramsExcludeTypesSlndtKey);

		// A HashMap keyed by bundle name. buildUserFilters adds one entry per family that has
		// text, so the map ends up with zero to three entries, e.g. 'VLOG User Filters'.
		Map<String, DiagramFiltersUtils.FilterBundle> userFilters = new HashMap<>();

		// The three calls use the distinct tags 'VLOG', 'e' and 'SLN', so no call replaces
		// another's entry.
		buildUserFilters(excludeNamesVlog, excludeTypesVlog, "VLOG", userFilters);
		buildUserFilters(excludeNamesEdt, excludeTypesEdt, "e", userFilters);
		buildUserFilters(excludeNamesSlndt, excludeTypesSlndt, "SLN", userFilters);

		// Saves the bundles under the same key whose default is allChDiagramFiltersDefault, the
		// key that holds the class-hierarchy diagram filters.
		DiagramFiltersUtils.saveBundles(userFilters, allChDiagramFiltersKey, false);

		// Runs only on the migrating path, after the filter bundles have been saved.
		DVTPlugin.getInstance().initialize();
	}

	/**
	 * Builds one family's filter text with one line per non-empty token. Names become 'hide
	 * instances matching <pattern>' and types become 'hide types matching <pattern>', with names
	 * first. For example, names 'drv*;mon' and empty types give 'hide instances matching drv.*'
	 * and 'hide instances matching mon', each ending in a newline.
	 */
	private static void buildUserFilters(String excludeNames, String excludeTypes, String ext,
			Map<String, DiagramFiltersUtils.FilterBundle> userFilters) {
		// If both lists are null or empty, no bundle is added, so the map gets no entry for this
		// family.
		if ((excludeNames == null || excludeNames.isEmpty()) && (excludeTypes == null || excludeTypes.isEmpty())) return;

		var filterLines = new StringBuilder();

		// Each list is null-checked on its own, since only one of the two may have text.
		if (excludeNames != null) {
			for (String token : excludeNames.split(";")) {
				// Empty tokens from doubled separators, as in 'a;;b', are skipped.
				if (!token.isEmpty()) {
					filterLines.append("hide instances matching ").append(normalizeFilterPattern(token)).append("\n");
				}

			}
		}
		if (excludeTypes != null) {
			for (String token : excludeTypes.split(";")) {
				if (!token.isEmpty()) {
					filterLines.append("hide types matching ").append(normalizeFilterPattern(token)).append("\n");
				}

			}
		}

		// The bundle name is the family tag plus ' User Filters'. The filter lines are passed as
		// one newline-terminated string.
		userFilters.put(ext + " User Filters",
				new DiagramFiltersUtils.FilterBundle(filterLines.toString(), true, false, false, false));
	}

	/**
	 * Turns a simple wildcard pattern into a regular expression. It trims first; then the first
	 * '[]' cuts the pattern there and the escaped form \[\] is appended, dropping anything after
	 * it; finally each '*' becomes '.*'. For example, ' q[]x ' gives q\[\], and 'drv*' gives
	 * drv.*.
	 */
	private static String normalizeFilterPattern(String pattern) {
		// The trim runs before the empty check, so a whitespace-only token comes back as an empty
		// pattern.
		pattern = pattern.trim();
		if (!pattern.isEmpty()) {
			// Only the first '[]' is handled, and the text after it is discarded, so 'a[]b[]'
			// becomes a\[\].
			if (pattern.contains("[]")) {
				pattern = pattern.substring(0, pattern.indexOf("[]"));
				pattern += "\\[\\]";
			}

			// Runs after the '[]' step, so a '*' that followed '[]' has already been cut away.
			// Other regex characters, such as '.', pass through unescaped and keep their regex
			// meaning.
			if (pattern.contains("*")) pattern = pattern.replaceAll("\\*", ".*");
		}

		return pattern;
	}

	/**
	 * Of the schematic and diagram toggles, show-constants, port-label infos and flow boundary
	 * connections default to true. The rest default to false.
	 */
	public static final String designDiagramsShowPowerDomainInfoKey = "designdiagrams.show_power_domain_info";
	public static final boolean designDiagramsShowPowerDomainInfoDefault = false;
	public static final String schematicShowWaveformInfoKey = "designdiagrams.schematic_show_waveform_info";
	public static final boolean schematicShowWaveformInfoDefault = false;
	public static final String schematicHideLogicGatesKey = "designdiagrams.schematic_hide_logic_gates";
	public static final boolean schematicHideLogicGatesDefault = false;
	public static final String schematicShowConstantsKey = "designdiagrams.schematic_show_constants";
	public static final boolean schematicShowConstantsDefault = true;
	public static final String diagramPortLabelInfosKey = "designdiagrams.diagram_port_label_infos";
	public static final boolean diagramPortLabelInfosDefault = true;
	public static final String diagramShowFullyQualifiedTypeKey = "designdiagrams.diagram_show_fully_qualified_type";
	public static final boolean diagramShowFullyQualifiedTypeDefault = false;
	public static final String flowShowBoundaryConnectionsKey = "designdiagrams.flow_show_boundary_connections";
	public static final boolean flowShowBoundaryConnectionsDefault = true;

	/**
	 * These design-diagram accessors each pair one is-getter with one setter on the same key.
	 */
	public static boolean isDesignDiagramsShowPowerDomainInfo() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(designDiagramsShowPowerDomainInfoKey);
	}

	public static void setDesignDiagramsShowPowerDomainInfo(boolean showInfo) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(designDiagramsShowPowerDomainInfoKey, showInfo);
	}

	public static boolean isDesignDiagramsSchematicShowWaveformInfo() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(schematicShowWaveformInfoKey);
	}

	public static void setDesignDiagramsSchematicShowWaveformInfo(boolean showWaveformInfo) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(schematicShowWaveformInfoKey, showWaveformInfo);
	}

	public static boolean isDesignDiagramsSchematicHideLogicGates() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(schematicHideLogicGatesKey);
	}

	public static void setDesignDiagramsSchematicHideLogicGates(boolean showHiddenGates) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(schematicHideLogicGatesKey, showHiddenGates);
	}

	public static boolean isDesignDiagramsSchematicShowConstants() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(schematicShowConstantsKey);
	}

	public static void setDesignDiagramsSchematicShowConstants(boolean showConstants) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(schematicShowConstantsKey, showConstants);
	}

	public static boolean isDesignDiagramsDiagramPortLabelInfos() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(diagramPortLabelInfosKey);
	}

	public static void setDesignDiagramsDiagramPortLabelInfos(boolean portLabelsAsInfos) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(diagramPortLabelInfosKey, portLabelsAsInfos);
	}

	public static boolean isDesignDiagramsDiagramShowFullyQualifiedType() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(diagramShowFullyQualifiedTypeKey);
	}

	public static void setDesignDiagramsDiagramShowFullyQualifiedType(boolean showFullyQualifiedType) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(diagramShowFullyQualifiedTypeKey, showFullyQualifiedType);
	}

	public static boolean isDesignDiagramsFlowShowBoundaryConnections() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(flowShowBoundaryConnectionsKey);
	}

	public static void setDesignDiagramsFlowShowBoundaryConnections(boolean showBoundaryConnections) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(flowShowBoundaryConnectionsKey, showBoundaryConnections);
	}

	/**
	 * Reads caInsertNamedArgumentsKey through the class-qualified name
	 * PrefConst.caInsertNamedArgumentsKey, which is the same field as the bare name used elsewhere
	 * in this class.
	 */
	public static boolean isCaInsertNamedArguments() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(PrefConst.caInsertNamedArgumentsKey);
	}

	/**
	 * ==============================================================================
	 * Uml Diagram Preference Keys and Default Values
	 * ==============================================================================
	 */
	public static final String umlParentsKey = "umldiagrams.uml_parents";
	/**
	 * Parents, children and associations are ints that default to 1. Direction and members are
	 * text that default to 'up' and 'none'.
	 */
	public static final int umlParentsDefault = 1;
	public static final String umlChildrenKey = "umldiagrams.uml_children";
	public static final int umlChildrenDefault = 1;
	public static final String umlAssociationsKey = "umldiagrams.uml_associations";
	public static final int umlAssociationsDefault = 1;
	public static final String umlDirectionKey = "umldiagrams.uml_direction";
	public static final String umlDirectionDefault = "up";
	public static final String umlMembersKey = "umldiagrams.uml_members";
	public static final String umlMembersDefault = "none";
	public static final String umlShowFieldsKey = "umldiagrams.uml_show_fields";
	public static final boolean umlShowFieldsDefault = true;
	public static final String umlShowEventsKey = "umldiagrams.uml_show_events";
	public static final boolean umlShowEventsDefault = true;
	public static final String umlShowMethodsKey = "umldiagrams.uml_show_methods";
	public static final boolean umlShowMethodsDefault = true;
	public static final String umlPackageInformationKey = "umldiagrams.uml_package_information";
	public static final boolean umlPackageInformationDefault = false;
	public static final String umlFullSignatureKey = "umldiagrams.uml_full_signature";
	public static final boolean umlFullSignatureDefault = false;
	public static final String umlAssociationLabelsKey = "umldiagrams.uml_association_labels";
	public static final boolean umlAssociationLabelsDefault = true;
	public static final String umlGroupByPackageKey = "umldiagrams.uml_group_by_package";
	public static final boolean umlGroupByPackageDefault = false;
	public static final String umlOrthogonalRoutingKey = "umldiagrams.uml_orthogonal_routing";
	public static final boolean umlOrthogonalRoutingDefault = false;

	public static final String umlArchitectureIncludesKey = "umldiagrams.architecture_includes";
	/**
	 * The four include and exclude defaults are built by UMLFilterClass when this class is
	 * initialized, each converting one of its filter lists into string form.
	 */
	public static final String umlArchitectureIncludesDefault = UMLFilterClass.toFilterString(UMLFilterClass.defaultFilters());
	public static final String umlArchitectureExcludesKey = "umldiagrams.architecture_excludes";
	public static final String umlArchitectureExcludesDefault = UMLFilterClass.toFilterString(UMLFilterClass.defaultHiddenFilters());

	public static final String umlSequencesIncludesKey = "umldiagrams.sequences_includes";
	public static final String umlSequencesIncludesDefault = UMLFilterClass.toFilterString(UMLFilterClass.sequenceFilters());
	public static final String umlSequencesExcludesKey = "umldiagrams.sequences_excludes";
	public static final String umlSequencesExcludesDefault = UMLFilterClass.toFilterString(UMLFilterClass.excludedFilters());

	/**
	 * Both icon-color filter strings default to empty. Their getters and setters store whatever
	 * text the caller passes.
	 */
	public static final String iconColorAppliedFiltersKey = "icon.color.applied.filters";
	public static final String iconColorAppliedFiltersDefault = "";
	public static final String iconColorCustomFiltersKey = "icon.color.custom.filters";
	public static final String iconColorCustomFiltersDefault = "";

	public static final String customColorsForProjectsKey = "custom.colors.for.projects";
	/**
	 * An empty default, which getCustomColorsForProjects decodes into an empty map.
	 */
	public static final String customColorsForProjectsDefault = "";

	/**
	 * The paths check and every notification switch in this group default to true.
	 */
	public static final String commonSettingsPathsCheckKey = "common.settings.paths.check";
	public static final boolean commonSettingsPathsCheckDefault = true;
	public static final String showNotificationsKey = "show.notifications";
	public static final boolean showNotificationsDefault = true;
	public static final String showInspectNotificationsKey = "show.inspect.notifications";
	public static final boolean showInspectNotificationsDefault = true;
	public static final String showBreadcrumbNotificationsKey = "show.breadcrumb.notifications";
	public static final boolean showBreadcrumbNotificationsDefault = true;
	public static final String showAutomaticBuildNotificationsKey = "show.automatic.build.notifications";
	public static final boolean showAutomaticBuildNotificationsDefault = true;
	public static final String showContentAssistNotificationsKey = "show.content.assist.notifications";
	public static final boolean showContentAssistNotificationsDefault = true;
	public static final String disableNewHyperlinkTooltipEngineKey = "disable.new.hyperlink.tooltip.engine";
	public static final boolean disableNewHyperlinkTooltipEngineDefault = false;
	public static final String searchViewDvtHidePostConfigKey = "search.view.dvt.hide_post_config";
	public static final boolean searchViewDvtHidePostConfigDefault = false;
	public static final String searchViewVlogdtHideReferencesToOverridenKey = "search.view.vlogdt.hide_references_to_overriden";
	public static final boolean searchViewVlogdtHideReferencesToOverridenDefault = false;
	public static final String searchViewVlogdtHideUnelaboratedKey = "search.view.vlogdt.hide_unelaborated";
	public static final boolean searchViewVlogdtHideUnelaboratedDefault = false;
	/**
	 * This key uses the 'org.eclipse.search' namespace, unlike the other keys in this group.
	 */
	public static final String searchPotentialMatchIgnoreKey = "org.eclipse.search.potentialMatch.ignore";
	public static final boolean searchPotentialMatchIgnoreDefault = false;
	public static final String searchViewVlogdtHideReferencesToGetterSetterKey = "search.view.vlogdt.hide_references_to_getter_setter";
	public static final boolean searchViewVlogdtHideReferencesToGetterSetterDefault = false;
	/**
	 * The key text spells 'ouside', and stored values are found only under that exact text. This
	 * default and the non-type-matching specializations default are the two true values among the
	 * search-view hide flags here.
	 */
	public static final String searchViewVlogdtHideReferencesOutsideInstancePathKey = "search.view.vlogdt.hide_references_ouside_instance_path";
	public static final boolean searchViewVlogdtHideReferencesOutsideInstancePathDefault = true;
	public static final String searchViewVlogdtHideNonTypeMatchingSpecializationsKey = "search.view.vlogdt.hide_non_type_matching_specializations";
	public static final boolean searchViewVlogdtHideNonTypeMatchingSpecializationsDefault = true;
	public static final String searchViewVlogdtHideOnlyWritesKey = "search.view.vlogdt.hide_only_writes";
	public static final boolean searchViewVlogdtHideOnlyWritesDefault = false;
	public static final String searchViewVlogdtHideOnlyReadsKey = "search.view.vlogdt.hide_only_reads";
	public static final boolean searchViewVlogdtHideOnlyReadsDefault = false;
	public static final String searchViewVlogdtHideOnlyReadWritesKey = "search.view.vlogdt.hide_only_read_writes";
	public static final boolean searchViewVlogdtHideOnlyReadWritesDefault = false;
	public static final String renameInParentInstancesKey = "rename.rename_in_parent_instances";
	public static final boolean renameInParentInstancesDefault = true;
	public static final String renameInSubInstancesKey = "rename.rename_in_sub_instances";
	public static final boolean renameInSubInstancesDefault = true;
	/**
	 * An int default of 10000, read back by getDisableCodeFormatting.
	 */
	public static final String disableCodeFormattingKey = "disable.codeformatting";
	public static final int disableCodeFormattingDefault = 10000;
	public static final String formatIndentAutoDetectKey = "format.indent.auto_detect";
	public static final boolean formatIndentAutoDetectDefault = true;
	/**
	 * These keys carry the full 'ro.evvono.dvt.' prefix followed by upper-case names. The
	 * auto-build defaults 40 and 5 are plain ints.
	 */
	public static final String stopTimeDisableKey = "ro.evvono.dvt.STOP_TIME_DISABLE";
	public static final boolean stopTimeDisableDefault = false;
	public static final String stopTimeAutobuildKey = "ro.evvono.dvt.STOP_TIME_AUTOBUILD";
	public static final int stopTimeAutobuildDefault = 40;
	public static final String triggerAutobuildValueKey = "ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE";
	public static final int triggerAutobuildValueDefault = 5;
	public static final String preserveClipboardContentKey = "ro.evvono.dvt.PRESERVE_CLIPBOARD_CONTENT";
	public static final boolean preserveClipboardContentDefault = false;

	/**
	 * Plain string accessors. The icon-color filter texts are stored and returned exactly as
	 * given.
	 */
	public static String getIconColorAppliedFilters() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getString(iconColorAppliedFiltersKey);
	}

	public static void setIconColorAppliedFilters(String colors) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(iconColorAppliedFiltersKey, colors);
	}

	public static String getIconColorCustomFilters() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getString(iconColorCustomFiltersKey);
	}

	public static void setIconColorCustomFilters(String colors) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(iconColorCustomFiltersKey, colors);
	}

	public static Map<String, Color[]> getCustomColorsForProjects() {
		String customColorsStr = DVTPlugin.getInstance().getLsPreferenceStore().getString(
				PrefConst.customColorsForProjectsKey);

		Map<String, Color[]> customColorsForProjects = new HashMap<>();
		// An empty setting splits into one empty field, so the loop below does not run and the map
		// comes back empty.
		String[] allColorsForProjects = customColorsStr.split(colorSeparator);

		// each entry is: project name, foreground r, g, b, background r, g, b
		for (int i = 0; i + 6 <= allColorsForProjects.length; i += 7) {
			// Fields i+1 to i+3 hold the foreground and fields i+4 to i+6 the background.
			// parseColorAt reads three consecutive numbers starting at the index it is given.
			String projectName = allColorsForProjects[i];
			Color fgColor = parseColorAt(i + 1, allColorsForProjects);
			Color bgColor = parseColorAt(i + 4, allColorsForProjects);

			// A name that appears twice keeps the later colors, because put replaces the earlier
			// value.
			customColorsForProjects.put(projectName, new Color[] { fgColor, bgColor });
		}

		return customColorsForProjects;
	}

	/**
	 * Parses the whole setting on every call. Returns null for a project that has no entry.
	 */
	public static Color[] getProjectColors(String projectName) {
		return getCustomColorsForProjects().get(projectName);
	}

	/**
	 * A read-modify-write of the whole setting: parse every entry, add or replace this project,
	 * then serialize all entries again. The array is expected as {foreground, background}, the
	 * order that serializeProjectColors writes.
	 */
	public static void setProjectColors(String projectName, Color[] projectColors) {
		Map<String, Color[]> allCustomColorsForProjects = getCustomColorsForProjects();
		allCustomColorsForProjects.put(projectName, projectColors);

		String serializedColors = serializeProjectColors(allCustomColorsForProjects);
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(PrefConst.customColorsForProjectsKey, serializedColors);
	}

	/**
	 * Same round trip as setProjectColors. Removing a project that has no entry still rewrites the
	 * string, possibly with the entries in a different order.
	 */
	public static void removeProjectColors(String projectName) {
		Map<String, Color[]> allCustomColorsForProjects = getCustomColorsForProjects();
		allCustomColorsForProjects.remove(projectName);

		String serializedColors = serializeProjectColors(allCustomColorsForProjects);
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(PrefConst.customColorsForProjectsKey, serializedColors);
	}

	/**
	 * Reads three consecutive decimal fields as red, green and blue and passes them to
	 * DVTColorUtil.INSTANCE.getColor. A non-numeric field makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private static Color parseColorAt(int startIndex, String[] colorArray) {
		int red = Integer.parseInt(colorArray[startIndex]);
		int green = Integer.parseInt(colorArray[startIndex + 1]);
		int blue = Integer.parseInt(colorArray[startIndex + 2]);
		return DVTColorUtil.INSTANCE.getColor(red, green, blue);
	}

	/**
	 * Writes each entry as the name followed by the foreground and background components, with
	 * every field followed by ',@', so the string ends with the separator. HashMap iteration order
	 * decides the order of entries, and only colors[0] and colors[1] are written.
	 */
	private static String serializeProjectColors(Map<String, Color[]> projectColorsMap) {
		StringBuilder serializedColors = new StringBuilder();

		// Appends to the shared builder from inside the lambda. This works because the local
		// variable itself is never reassigned.
		projectColorsMap.entrySet().forEach(entry -> {
			String projectName = entry.getKey();
			Color[] colors = entry.getValue();

			serializedColors.append(projectName).append(colorSeparator);
			appendColorComponents(colors[0], serializedColors);
			appendColorComponents(colors[1], serializedColors);
		});

		return serializedColors.toString();
	}

	private static void appendColorComponents(Color color, StringBuilder sb) {
		sb.append(color.getRed()).append(colorSeparator);
		sb.append(color.getGreen()).append(colorSeparator);
		sb.append(color.getBlue()).append(colorSeparator);
	}

	/**
	 * The rename and search-view accessors that follow each read or write one boolean key of the
	 * shared store.
	 */
	public static boolean isRenameInParentInstances() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(renameInParentInstancesKey);
	}

	public static void setRenameInParentInstances(boolean set) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(renameInParentInstancesKey, set);
	}

	public static boolean isRenameInSubInstances() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(renameInSubInstancesKey);
	}

	public static void setRenameInSubInstances(boolean set) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(renameInSubInstancesKey, set);
	}

	public static boolean isSearchViewVlogdtHideReferencesToOverriden() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(searchViewVlogdtHideReferencesToOverridenKey);
	}

	public static void setSearchViewVlogdtHideReferencesToOverriden(boolean set) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(searchViewVlogdtHideReferencesToOverridenKey, set);
	}

	public static boolean isSearchViewVlogdtHideUnelaborated() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(searchViewVlogdtHideUnelaboratedKey);
	}

	public static void setSearchViewVlogdtHideUnelaborated(boolean set) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(searchViewVlogdtHideUnelaboratedKey, set);
	}

	public static boolean isSearchViewDvtHidePostConfig() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(searchViewDvtHidePostConfigKey);
	}

	public static void setSearchViewDvtHidePostConfig(boolean set) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(searchViewDvtHidePostConfigKey, set);
	}

	/**
	 * The four search-view getter and setter pairs here are not in key order: the setter for one
	 * key sits between the getters of others. Each method still uses only its own key.
	 */
	public static boolean isSearchViewVlogdtHideNonTypeMatchingSpecializations() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				searchViewVlogdtHideNonTypeMatchingSpecializationsKey);
	}

	public static void setSearchViewVlogdtHideReferencesOutsideInstancePath(boolean set) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(
				searchViewVlogdtHideReferencesOutsideInstancePathKey, set);
	}

	public static boolean isSearchViewVlogdtHideReferencesOutsideInstancePath() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				searchViewVlogdtHideReferencesOutsideInstancePathKey);
	}

	public static void setSearchViewVlogdtHideNonTypeMatchingSpecializations(boolean set) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(
				searchViewVlogdtHideNonTypeMatchingSpecializationsKey, set);
	}

	public static boolean isSearchViewVlogdtHideReferencesToGetterSetter() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				searchViewVlogdtHideReferencesToGetterSetterKey);
	}

	public static void setSearchViewVlogdtHideReferencesToGetterSetter(boolean set) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(
				searchViewVlogdtHideReferencesToGetterSetterKey, set);
	}

	public static boolean isDisableNewHyperlinkTooltipEngine() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				disableNewHyperlinkTooltipEngineKey);
	}

	public static void setDisableNewHyperlinkTooltipEngine(boolean set) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(
				disableNewHyperlinkTooltipEngineKey, set);
	}

	public static int getDisableCodeFormatting() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getInt(disableCodeFormattingKey);
	}

	public static boolean isFormatIndentAutoDetect() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				formatIndentAutoDetectKey);
	}

	/**
	 * This getter and the next read their keys through string literals rather than constants of
	 * this class.
	 */
	public static boolean isDatabaseUpdateEnable() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("ro.evvono.dvt.DATABASE_UPDATE_ENABLE");
	}

	public static int getDatabaseUpdate() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getInt("ro.evvono.dvt.DATABASE_UPDATE");
	}

	public static boolean isPreserveClipboardContent() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(preserveClipboardContentKey);
	}

	/**
	 * The registers, factory-override, config-db and power-format accessors below each map one
	 * method name to one key.
	 */
	public static boolean isRegistersSortByAddress() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				registersViewSortByAddressKey);
	}

	public static void setRegistersSortByAddress(boolean val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(
				registersViewSortByAddressKey, val);
	}

	public static void setFactoryHideUnusedOverrides(boolean val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(
				factoryOverridesHideUnusedOverridesKey, val);
	}

	public static boolean isFactoryHideUnusedOverrides() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				factoryOverridesHideUnusedOverridesKey);
	}

	public static void setFactoryHideChainOverrides(boolean val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(
				factoryOverridesHideChainOverridesKey, val);
	}

	public static boolean isFactoryHideChainOverrides() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				factoryOverridesHideChainOverridesKey);
	}

	public static void setFactoryHideDirectOverrides(boolean val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(
				factoryOverridesHideDirectOverridesKey, val);
	}

	public static boolean isFactoryHideDirectOverrides() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				factoryOverridesHideDirectOverridesKey);
	}

	public static void setFactoryShowInspectPanel(boolean val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(factoryOverridesShowInspectPanelKey, val);
	}

	public static boolean isFactoryShowInspectPanel() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				factoryOverridesShowInspectPanelKey);
	}

	/**
	 * These config-db accessors name their keys through PrefConst., the same fields as the bare
	 * names.
	 */
	public static boolean isConfigDbHideUnassociatedSetters() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				PrefConst.configDbHideUnassociatedSettersKey);
	}

	public static void setConfigDbHideUnassociatedSetters(boolean val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(
				PrefConst.configDbHideUnassociatedSettersKey, val);
	}

	public static boolean isConfigDbHideUnassociatedGetters() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				PrefConst.configDbHideUnassociatedGettersKey);
	}

	public static void setConfigDbHideUnassociatedGetters(boolean val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(
				PrefConst.configDbHideUnassociatedGettersKey, val);
	}

	public static boolean isConfigDbHideAssociatedSettersAndGetters() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				PrefConst.configDbHideAssociatedSettersAndGettersKey);
	}

	public static void setConfigDbHideAssociatedSettersAndGetters(boolean val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(
				PrefConst.configDbHideAssociatedSettersAndGettersKey, val);
	}

	public static boolean isConfigDbSortByExec() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				PrefConst.configDbSortByExecKey);
	}

	public static void setConfigDbSortByExec(boolean val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(PrefConst.configDbSortByExecKey, val);
	}

	public static boolean isConfigDbHideReadOnlySetters() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				PrefConst.configDbHideReadOnlySettersKey);
	}

	public static void setConfigDbHideReadOnlySetters(boolean val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(PrefConst.configDbHideReadOnlySettersKey, val);
	}

	public static void setPowerFormatShowInspectPanel(boolean val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(PrefConst.powerFormatShowInspectPanelKey, val);
	}

	public static boolean isPowerFormatShowInspectPanel() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(
				PrefConst.powerFormatShowInspectPanelKey);
	}

	/**
	 * ==============================================================================
	 * log viewer settings
	 * ==============================================================================
	 */
	public static final String logViewerIndexingLocationStrategyKey = "logViewer.indexing.location.strategy";
	/**
	 * 'Custom' is one value of the indexing-location strategy key. The custom location itself is
	 * stored under logViewerIndexingLocationCustomKey.
	 */
	public static final String logViewerIndexingLocationCustomValue = "Custom";
	public static final String logViewerIndexingLocationCustomKey = "logViewer.indexing.location.custom";
	/**
	 * Copied from DVTFileUtils.TEMP_DIR when this class is initialized, or at compile time if that
	 * field is itself a compile-time constant.
	 */
	public static final String LOGVIEWER_CUSTOM_INDEXING_LOCATION_VAL = DVTFileUtils.TEMP_DIR;
	public static final String logViewerPreviewMessageAttributeAsFirstLineKey = "logViewer.display.previewMessageAttributeAsFirstLine";
	public static final boolean logViewerPreviewMessageAttributeAsFirstLineDefault = true;
	public static final String logViewerAutoDetectSimulatorKey = "logViewer.auto-DetectSimulator";
	public static final boolean logViewerAutoDetectSimulatorDefault = true;
	public static final String logViewerAutoDetectSimulatorTimeoutKey = "logViewer.auto-DetectSimulatorTimeout";
	public static final int logViewerAutoDetectSimulatorTimeoutDefault = 1;

	public static String getLogViewerIndexingLocationStrategy() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getString(logViewerIndexingLocationStrategyKey);
	}

	public static void setLogViewerIndexingLocationStrategy(String val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(logViewerIndexingLocationStrategyKey, val);
	}

	public static String getLogViewerIndexingLocationCustom() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getString(logViewerIndexingLocationCustomKey);
	}

	public static void setLogViewerIndexingLocationCustom(String val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(logViewerIndexingLocationCustomKey, val);
	}

	/**
	 * Returns a Boolean boxed from the primitive result of getBoolean, so it is never null. It is
	 * false when the key has neither a value nor a default.
	 */
	public static Boolean getLogViewerPreviewMessageAttributeAsFirstLine() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(logViewerPreviewMessageAttributeAsFirstLineKey);
	}

	public static void setLogViewerPreviewMessageAttributeAsFirstLine(boolean val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(logViewerPreviewMessageAttributeAsFirstLineKey, val);
	}

	// auto detect
	public static boolean isLogViewerAutoDetectSimulator() {
		// Reads the same key as isLogViewerAutoDetectSimulatorEnabled further down.
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(logViewerAutoDetectSimulatorKey);
	}

	public static void setLogViewerAutoDetectSimulator(boolean val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(logViewerAutoDetectSimulatorKey, val);
	}

	/**
	 * Returns the stored int timeout, whose default constant is 1, or 0 when the key has neither a
	 * value nor a default.
	 */
	public static int getLogViewerAutoDetectSimulatorTimeout() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getInt(logViewerAutoDetectSimulatorTimeoutKey);
	}

	public static void setLogViewerAutoDetectSimulatorTimeout(int val) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(logViewerAutoDetectSimulatorTimeoutKey, val);
	}

	/**
	 * ==============================================================================
	 * waveform viewer settings
	 * ==============================================================================
	 */
	public static final String[] waveformViewerConversionTypeNames = { "command", "script" };
	public static final String waveformViewerExtensionsKey = "waveformViewerExtensions";
	/**
	 * Four upper-case extensions. Position i pairs with position i of
	 * waveformViewerDefaultConversions and of waveformViewerDefaultConversionTypes.
	 */
	public static final String waveformViewerDefaultExtensions = "FSDB;TRN;VPD;WLF";

	public static final String waveformViewerPathsToVcdConversionsKey = "waveformViewerPathsToVcdConversions";
	public static final String waveformViewerConversionTypeKey = "waveformViewerConversionType";

	/**
	 * Four 'command' entries, one for each default extension.
	 */
	public static final String waveformViewerDefaultConversionTypes = "command;command;command;command";
	/**
	 * Four command lines joined by ';', in the same order as the extensions. Each one contains the
	 * token '${dump_file}' and starts from an environment variable ending in _HOME, and three of
	 * them name /dev/stdout as their output.
	 */
	public static final String waveformViewerDefaultConversions = "$VERDI_HOME/bin/fsdb2vcd ${dump_file} -o /dev/stdout;$XCELIUM_HOME/tools/bin/simvisdbutil -VCD -64bit -overwrite -output /dev/stdout ${dump_file};$VCS_HOME/bin/vpd2vcd ${dump_file};$MTI_HOME/bin/wlf2vcd -o /dev/stdout ${dump_file}";

	/**
	 * This and the next two methods split their constant each time they are called, so every call
	 * returns a new array that the caller can change freely.
	 */
	public static String[] getDefaultWaveformViewerExtensions() {
		return waveformViewerDefaultExtensions.split(";");
	}

	public static String[] getDefaultWaveformViewerConversions() {
		return waveformViewerDefaultConversions.split(";");
	}

	public static String[] getDefaultWaveformViewerConversionTypes() {
		return waveformViewerDefaultConversionTypes.split(";");
	}

	/**
	 * An empty or missing value gives an empty array. The stored order has to line up with
	 * getWaveformViewerPathsToVcdConversions, because getWaveformViewerConversionFor pairs the two
	 * by index.
	 */
	public static String[] getWaveformViewerExtensions() {
		String extensionsString = DVTPlugin.getInstance().getLsPreferenceStore().getString(
				waveformViewerExtensionsKey);
		if (extensionsString == null || extensionsString.isEmpty()) {
			return new String[0];
		}
		return extensionsString.split(";");
	}

	public static String[] getWaveformViewerPathsToVcdConversions() {
		String commandsOrFilesString = DVTPlugin.getInstance().getLsPreferenceStore().getString(
				waveformViewerPathsToVcdConversionsKey);
		if (commandsOrFilesString == null || commandsOrFilesString.isEmpty()) {
			return new String[0];
		}
		return commandsOrFilesString.split(";");
	}

	public static String[] getWaveformViewerConversionTypes() {
		String conversionTypesString = DVTPlugin.getInstance().getLsPreferenceStore().getString(waveformViewerConversionTypeKey);
		if (conversionTypesString == null || conversionTypesString.isEmpty()) {
			return new String[0];
		}
		return conversionTypesString.split(";");
	}

	/**
	 * Finds the first extension equal to ext, ignoring case, and returns the conversion at the
	 * same index. It returns null for an unknown extension, and also for any extension whose index
	 * lies beyond the shorter of the two lists.
	 */
	public static String getWaveformViewerConversionFor(String ext) {
		String[] extensions = getWaveformViewerExtensions();
		String[] conversions = getWaveformViewerPathsToVcdConversions();

		// With the default lists, 'fsdb' and 'FSDB' both match index 0 and return the first
		// command line.
		for (int i = 0; i < Math.min(extensions.length, conversions.length); ++i) {
			if (extensions[i].equalsIgnoreCase(ext)) {
				return conversions[i];
			}
		}

		return null; // Extension not found
	}

	/**
	 * The same lookup, over the built-in defaults only, ignoring user values. With the four
	 * defaults, 'wlf' returns the fourth command line.
	 */
	public static String getDefaultWaveformViewerConversionFor(String ext) {
		String[] extensions = getDefaultWaveformViewerExtensions();
		String[] conversions = getDefaultWaveformViewerConversions();

		for (int i = 0; i < Math.min(extensions.length, conversions.length); ++i) {
			if (extensions[i].equalsIgnoreCase(ext)) {
				return conversions[i];
			}
		}

		return null; // Extension not found
	}

	/**
	 * Sets the default values for the waveform viewer extensions and conversions.
	 */
	public static void setDefaultWaveformViewerSettings() {
		// Registers defaults for the three parallel lists. Existing user values stay, because
		// setDefault only fills the default layer.
		DVTPlugin.getInstance().getLsPreferenceStore().setDefault(waveformViewerExtensionsKey, waveformViewerDefaultExtensions);
		DVTPlugin.getInstance().getLsPreferenceStore().setDefault(waveformViewerConversionTypeKey,
				waveformViewerDefaultConversionTypes);
		DVTPlugin.getInstance().getLsPreferenceStore().setDefault(waveformViewerPathsToVcdConversionsKey,
				waveformViewerDefaultConversions);
	}

	public static final String waveformViewerThemeKey = "waveformviewer.theme";
	/**
	 * Taken from WaveformViewerThemes.SYNCED_WITH_THEME.getValue() at class initialization. The
	 * getter and setter below pass the theme through as plain text.
	 */
	public static final String waveformViewerThemeDefault = WaveformViewerThemes.SYNCED_WITH_THEME.getValue();

	public static void setWaveformViewerTheme(String theme) {
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(waveformViewerThemeKey, theme);
	}

	public static String getWaveformViewerTheme() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getString(waveformViewerThemeKey);
	}

	/**
	 * Reads the same key as isLogViewerAutoDetectSimulator, so the two getters always return the
	 * same value.
	 */
	public static boolean isLogViewerAutoDetectSimulatorEnabled() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(logViewerAutoDetectSimulatorKey);
	}

	public static boolean getCoverageViewSortByType() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(coverageViewSortByTypeKey);
	}

	public static boolean getChecksViewVlogdtHideImmediateAssumptions() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewVlogdtHideImmediateAssumptionsKey);
	}

	public static boolean getChecksViewVlogdtHideImmediateAssertions() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewVlogdtHideImmediateAssertionsKey);
	}

	public static boolean getChecksViewVlogdtHideExpects() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewVlogdtHideExpectsKey);
	}

	public static boolean getChecksViewVlogdtHideConcurrentAssumptions() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewVlogdtHideConcurrentAssumptionsKey);
	}

	public static boolean getChecksViewVlogdtHideConcurrentAssertions() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewVlogdtHideConcurrentAssertionsKey);
	}

	public static boolean getChecksViewEdtHideExpects() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewEdtHideExpectsKey);
	}

	public static boolean getChecksViewEdtHideChecks() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewEdtHideChecksKey);
	}

	public static boolean getChecksViewEdtHideAssumptions() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewEdtHideAssumptionsKey);
	}

	public static boolean getChecksViewEdtHideAssertions() {
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(checksViewEdtHideAssertionsKey);
	}
}
