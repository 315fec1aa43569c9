/*
 * CFPreferences turns formatter settings held in an Eclipse preference store into answers the
 * formatter can query. Each language subclass implements the abstract support flags, and many
 * getters combine such a flag with a stored value, so an unsupported feature reads as off or as a
 * fallback style whatever the store holds. Two maps keyed by name hold no-indent and vregex
 * definitions; their enabled flags are reset and reloaded from comma-separated preference strings
 * whenever the definitions are listed, and enabled entries can be joined back into such strings.
 * The cached token sets and the alignment token list are filled only by the update methods, so
 * those must run after preferences change and before the matching getters are read.
 */
package ro.evvono.dvt.ui.editor.formatter.preferences;

import de.cau.cs.kieler.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;

public abstract class CFPreferences {
	/**
	 * Filled by updateAddBeforeTokens from the space-separated add-before string; empty until that
	 * method runs.
	 */
	protected Set<String> addBeforeTokens;
	/**
	 * Filled by updateAddAfterTokens; unlike add-before, its source string is not gated by a
	 * support flag.
	 */
	protected Set<String> addAfterTokens;
	/**
	 * Filled by updateIgnoredLines from the space-separated ignore-lines preference.
	 */
	protected Set<String> ignoredLines;
	/**
	 * Holds the keywords of the enabled no-indent definitions, rebuilt by updateNoIndentKeywords.
	 */
	protected Set<String> noIndentKeywords;
	/**
	 * Symbol-only tokens kept in length-then-alphabetical order by updateVerticalAlignTokens.
	 */
	protected List<String> verticalAlignTokens;
	
	// map key is the no-indent definition keyword
	protected LinkedHashMap<String, CFNoIndentDefinition> noIndentDefinitions;
	// map key is the vertical regex name
	protected LinkedHashMap<String, CFVRegExBaseDefinition> vRegExDefinitions;
	
	/**
	 * The init methods are overridable and are called here, so an override runs before the
	 * subclass's own field initializers and constructor body. Each map must be created before its
	 * flags are loaded, and loadVRegExFlags reads the store, so getPlugin must already return a
	 * plugin at this point.
	 */
	protected CFPreferences() {
		// init no-indent definitions
		initNoIndentDefinitions();
		// With the base initNoIndentDefinitions the map is empty and this returns at once; flags
		// are loaded only when a subclass fills the map.
		loadNoIndentFlags();
		
		// init vertical regex definitions
		initVRegExDefinitions();
		// This has no empty-map guard, so it still reads the vregex preference even when no
		// definitions exist, and then matches nothing.
		loadVRegExFlags();
		
		// init token sets
		addBeforeTokens = new HashSet<>();
		// The token sets are created after the definitions, so they start empty until the update
		// methods are called.
		addAfterTokens = new HashSet<>();
		ignoredLines = new HashSet<>();
		noIndentKeywords = new HashSet<>();
		
		verticalAlignTokens = new ArrayList<>();
	}
	
	//------------------------------------------------
	// Basic formatter info
	//------------------------------------------------
	public abstract String getFormatterId();
	public abstract String getFormatterName();
	
	// Get if indent is supported
	public boolean isIndentSupported() {
		// Subclasses can override this to turn indentation off; the base class reports it as
		// supported.
		return true;
	}
	
	// Get if line wrap is supported
	public boolean isLineWrapSupported() {
		return true;
	}
	
	// Get if adding new lines is supported
	public abstract boolean isAddBeforeEnabled();
	
	// Get if removing new lines is supported
	public abstract boolean isRemoveNlEnabled();
	
	// Get if capitalization is supported
	public abstract boolean isCapitalizationEnabled();
	
	// Get the language supported
	public abstract String getLanguageKey();
	
	//------------------------------------------------
	// Indentation
	//------------------------------------------------
	// indent styles
	public abstract boolean isBeginStyleEnabled();
	public abstract boolean isElseStyleEnabled();
	public abstract boolean isParamsStyleEnabled();
	public abstract boolean isPreprocStyleEnabled();
	// multiline comments enabled
	public abstract boolean isMultilineCommentsEnabled();
	// assigns skip enabled
	public abstract boolean isAssignsSkipEnabled();
	// multiline macro skip enabled
	public abstract boolean isMlMacroSkipEnabled();
	// implicit semicolon enabled
	public abstract boolean isImplicitSemiEnabled();
	
	// no indent definitions
	public boolean hasNoIndentDefinitions() {
		// A null map and an empty map both count as having no definitions.
		if(noIndentDefinitions == null) {
			return false;
		}
		if(noIndentDefinitions.size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * Returns the live map, so changes a caller makes to it change this object's definitions.
	 */
	public LinkedHashMap<String, CFNoIndentDefinition> getNoIndentDefinitionMap() {
		return this.noIndentDefinitions;
	}
	
	// implicit semicolon macros enabled
	public abstract boolean isImplicitSemiMacrosEnabled();
	// scope macros enabled
	public abstract boolean isScopeMacrosEnabled();
	// comment indent enabled
	public abstract boolean isCommentIndentEnabled();
	// statement indent enabled
	public abstract boolean isStatementIndentEnabled();
	
	//------------------------------------------------
	// Vertical Align
	//------------------------------------------------
	// vregex definitions
	public boolean hasVRegExDefinitions() {
		if(vRegExDefinitions == null) {
			return false;
		}
		if(vRegExDefinitions.size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	public abstract boolean isBlockAlignEnabled();
	
	public abstract boolean isParenAlignSupported();
	public abstract boolean isCurlyAlignSupported();
	public abstract boolean isVregexCompactSupported();
	public abstract boolean isAlignSupported();
	
	//------------------------------------------------
	// Preference Store and Plugin
	//------------------------------------------------
	protected abstract AbstractUIPlugin getPlugin();
	protected abstract IPreferenceStore getStore();
	
	// the preference store of the plugin returned by getPlugin()
	protected IPreferenceStore getPreferenceStore2() {
		// The typed getters and the set and reset methods read this plugin store, while isTabsUsed
		// and getIndentSize read the separate store from getStore.
		return getPlugin().getPreferenceStore();
	}
	
	// get boolean preference
	public boolean getBooleanPref(String name) {
		return getPreferenceStore2().getBoolean(name);
	}
	
	// get integer preference
	public int getIntPref(String name) {
		return getPreferenceStore2().getInt(name);
	}
	
	// get string preference
	public String getStringPref(String name) {
		return getPreferenceStore2().getString(name);
	}

	//------------------------------------------------
	// Getters and Setters
	//------------------------------------------------
	// ----- Capitalization -----
	public boolean isKeywordCaseNone() {
		// Codes for keyword case: 1 gives None, 2 Upper, 3 Lower. When capitalization is
		// unsupported, None reads true and the other two false; a stored value outside 1 to 3
		// makes all three false.
		if(!isCapitalizationEnabled()) {
			return true;
		}
		
		if(getIntPref("format.capitalization.keywords") == 1) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isKeywordCaseUpper() {
		if(!isCapitalizationEnabled()) {
			return false;
		}
		
		if(getIntPref("format.capitalization.keywords") == 2) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isKeywordCaseLower() {
		if(!isCapitalizationEnabled()) {
			return false;
		}
		
		if(getIntPref("format.capitalization.keywords") == 3) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Same coding as keywords, read from the data-types key: 1 None, 2 Upper, 3 Lower.
	 */
	public boolean isDataTypeCaseNone() {
		if(!isCapitalizationEnabled()) {
			return true;
		}
		
		if(getIntPref("format.capitalization.data_types") == 1) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isDataTypeCaseUpper() {
		if(!isCapitalizationEnabled()) {
			return false;
		}
		
		if(getIntPref("format.capitalization.data_types") == 2) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isDataTypeCaseLower() {
		if(!isCapitalizationEnabled()) {
			return false;
		}
		
		if(getIntPref("format.capitalization.data_types") == 3) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Same coding, read from the attributes key.
	 */
	public boolean isAttributeCaseNone() {
		if(!isCapitalizationEnabled()) {
			return true;
		}
		
		if(getIntPref("format.capitalization.attributes") == 1) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isAttributeCaseUpper() {
		if(!isCapitalizationEnabled()) {
			return false;
		}
		
		if(getIntPref("format.capitalization.attributes") == 2) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isAttributeCaseLower() {
		if(!isCapitalizationEnabled()) {
			return false;
		}
		
		if(getIntPref("format.capitalization.attributes") == 3) {
			return true;
		}
		else {
			return false;
		}
	}
	
	// ----- Whitespace -----
	public boolean isTabsUsed() {
		// Tabs are used exactly when the store from getStore is not set to insert spaces for tabs.
		return !TextUtils.isSpacesForTabs(getStore());
	}
	
	public boolean isTrimEndOfLine() {
		return getBooleanPref("format.whitespace.trim_end_of_line");
	}
	
	public boolean isTrimWhitespaceLine() {
		return getBooleanPref("format.whitespace.trim_whitespace_line");
	}
	
	public boolean isCompact() {
		return getBooleanPref("format.whitespace.compact");
	}
	
	public boolean isCompactConsecutiveEmptyLines() {
		return getBooleanPref("format.whitespace.compact_consecutive_empty_lines");
	}
	
	public int getMaxConsecutiveEmptyLines() {
		return getIntPref("format.whitespace.maximum_nof_consecutive_empty_lines");
	}
	
	public int getIndentSize() {
		return Utils.getIndentSize(getStore());
	}
	
	public String getAddBefore() {
		// Returning an empty string when add-before is unsupported leaves the add-before token set
		// empty after updateAddBeforeTokens.
		if(!isAddBeforeEnabled()) {
			return "";
		}
		
		return getStringPref("format.whitespace.add_before");
	}
	
	public String getAddAfter() {
		return getStringPref("format.whitespace.add_after");
	}
	
	public String getRemoveNlAfter() {
		// Both remove-newline getters return an empty string, not null, when the feature is
		// unsupported.
		if(!isRemoveNlEnabled()) {
			return "";
		}
		
		return getStringPref("format.whitespace.remove_nl_after");
	}
	
	public String getRemoveNlBefore() {
		if(!isRemoveNlEnabled()) {
			return "";
		}
		
		return getStringPref("format.whitespace.remove_nl_before");
	}
	
	// ----- Indentation -----
	// Begin / End
	public boolean isNewLineAfterBeginAndEnd() {
		return getBooleanPref("format.indent.add_new_line_after_begin_and_before_end");
	}
	
	public boolean isNewLineAfterEnd() {
		return getBooleanPref("format.indent.add_new_line_after_end");
	}
	
	public boolean isBeginStyleOne() {
		// Styles one to three read the stored value directly; only style four is also gated by
		// isBeginStyleEnabled.
		if(getIntPref("format.indent.begin") == 1) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isBeginStyleTwo() {
		if(getIntPref("format.indent.begin") == 2) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isBeginStyleThree() {
		if(getIntPref("format.indent.begin") == 3) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isBeginStyleFour() {
		if(!isBeginStyleEnabled()) {
			return false;
		}
		
		if(getIntPref("format.indent.begin") == 4) {
			return true;
		}
		else {
			return false;
		}
	}
	
	// Else
	public boolean isElseStyleOne() {
		// None of the else styles consults isElseStyleEnabled.
		if(getIntPref("format.indent.else") == 1) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isElseStyleTwo() {
		if(getIntPref("format.indent.else") == 2) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isElseStyleThree() {
		if(getIntPref("format.indent.else") == 3) {
			return true;
		}
		else {
			return false;
		}
	}
	
	// Parameters
	public boolean isParamsStyleOne() {
		// When params styles are unsupported, style one reads true and styles two, three and four
		// read false, so style one is the fallback. With support on and a stored 3, only
		// isParamsStyleThree is true.
		if(!isParamsStyleEnabled()) {
			return true;
		}
		
		if(getIntPref("format.indent.params") == 1) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isParamsStyleThree() {
		if(!isParamsStyleEnabled()) {
			return false;
		}
		
		if(getIntPref("format.indent.params") == 3) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isParamsStyleTwo() {
		if(!isParamsStyleEnabled()) {
			return false;
		}
		
		if(getIntPref("format.indent.params") == 2) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isParamsAligned() {
		// Params count as aligned for styles two and three only; style four and style one are not
		// aligned.
		if(isParamsStyleThree() || isParamsStyleTwo()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isParamsStyleFour() {
		if(!isParamsStyleEnabled()) {
			return false;
		}
		
		if(getIntPref("format.indent.params") == 4) {
			return true;
		}
		else {
			return false;
		}
	}	
	
	public boolean isMorePerLineEnabled() {
		// This sub-option applies only to the aligned params styles; for any other style it reads
		// false whatever is stored.
		if(!isParamsStyleThree() && !isParamsStyleTwo()) {
			return false;
		}
		
		return getBooleanPref("format.indent.more_per_line_if_less_than_enable");
	}
	
	public int getMorePerLineThreshold() {
		if(!isParamsStyleThree() && !isParamsStyleTwo()) {
			// -1 marks no threshold when params are not aligned, so callers should check
			// isMorePerLineEnabled first.
			return -1;
		}
		
		return getIntPref("format.indent.more_per_line_if_less_than_threshold");
	}
	
	// Preprocess
	public boolean isPreprocStyleOne() {
		// As with params, style one is the fallback that reads true when preprocessor styles are
		// unsupported.
		if(!isPreprocStyleEnabled()) {
			return true;
		}
		
		if(getIntPref("format.indent.preproc") == 1) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isPreprocStyleFour() {
		if(!isPreprocStyleEnabled()) {
			return false;
		}
		
		if(getIntPref("format.indent.preproc") == 4) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isPreprocStyleTwo() {
		if(!isPreprocStyleEnabled()) {
			return false;
		}
		
		if(getIntPref("format.indent.preproc") == 2) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isPreprocStyleThree() {
		if(!isPreprocStyleEnabled()) {
			return false;
		}
		
		if(getIntPref("format.indent.preproc") == 3) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isPreprocStyleFive() {
		if(!isPreprocStyleEnabled()) {
			return false;
		}
		
		if(getIntPref("format.indent.preproc") == 5) {
			return true;
		}
		else {
			return false;
		}
	}
	
	// Single-line Comments
	public boolean isSlCommentColumnZeroPreserved() {
		return getBooleanPref("format.indent.preserve_sl_comment_column_zero");
	}
	
	// Multi-line Comments
	public boolean isMultilineCommentsIndented() {
		// Both the language support flag and the stored preference must be on.
		if(!isMultilineCommentsEnabled()) {
			return false;
		}
		if(!getBooleanPref("format.indent.multiline_comments")) {
			return false;
		}
		return true;
	}
	
	// Assigns
	public boolean isAssignsSkipped() {
		if(isAssignsSkipEnabled() && getBooleanPref("format.indent.skip_assigns")) {
			return true;
		}
		else {
			return false;
		}
	}
	
	// Multi-line macro definitions
	public boolean isMlMacroDefinitionsSkipped() {
		if(isMlMacroSkipEnabled() && getBooleanPref("format.indent.skip.ml.macro.definitions")) {
			return true;
		}
		else {
			return false;
		}
	}
	
	// Implicit semicolon
	public boolean isImplicitSemiMacrosAssumed() {
		if(isImplicitSemiEnabled() && getBooleanPref("format.indent.assume_implicit_semi_macros")) {
			return true;
		}
		else {
			return false;
		}
	}
	
	// Ignore Lines
	public String getIgnoreLines() {
		return getStringPref("format.indent.ignore_lines");
	}
	
	// No indent
	protected void initNoIndentDefinitions() {
		noIndentDefinitions = new LinkedHashMap<>();
	}
	
	protected void loadNoIndentFlags() {
		// Every flag is cleared first, so a keyword removed from the stored string reads disabled
		// instead of keeping an old true. Tokens are trimmed and must equal a map key exactly;
		// unknown keywords are skipped. For a stored "a, b" with keys a, b and c, only a and b end
		// up enabled.
		if(noIndentDefinitions == null || noIndentDefinitions.isEmpty()) {
			return;
		}
		
		// reset flags before setting
		for(CFNoIndentDefinition noIndentDefinition : noIndentDefinitions.values()) {
			if(noIndentDefinition == null) {
				continue;
			}
			noIndentDefinition.setEnabled(false);
		}
				
		// get the string from preferences and split it with comma
		String csv = getStringPref("format.indent.no_indent_keywords");
		if(csv == null) {
			return;
		}
		
		String[] tokens = csv.split(",");
		if(tokens == null) {
			return;
		}
		
		for(String token : tokens) {
			if(token == null) {
				continue;
			}
			
			token = token.trim();
			CFNoIndentDefinition noIndentDef = noIndentDefinitions.get(token);
			if(noIndentDef == null) {
				continue;
			}
			
			noIndentDef.setEnabled(true);
		}
	}
	
	/**
	 * Reloads the flags from the store first, so any flag changed through setNoIndentEnabled but
	 * not written back to the preference is reset here. The returned list is new, but its elements
	 * are the same definition objects held in the map.
	 */
	public List<CFNoIndentDefinition> getNoIndentDefinitions() {
		// update definitions
		loadNoIndentFlags();
		
		List<CFNoIndentDefinition> retVal = new ArrayList<>();
		for(CFNoIndentDefinition noIndentDefinition : noIndentDefinitions.values()) {
			retVal.add(noIndentDefinition);
		}
		return retVal;
	}
	
	public void setNoIndentEnabled(String keyword, boolean enabled) {
		// Changes only the in-memory flag and writes nothing to the store; an unknown keyword is
		// ignored.
		CFNoIndentDefinition noIndentDef = noIndentDefinitions.get(keyword);
		if(noIndentDef != null) {
			noIndentDef.setEnabled(enabled);
		}
	}
	
	public String getNoIndentKeywordsString() {
		// Joins the enabled keywords with commas and no spaces, in map insertion order, without
		// reloading from the store, so in-memory changes are included. With a and c enabled and b
		// disabled the result is "a,c"; with none enabled it is an empty string. loadNoIndentFlags
		// can parse this format.
		StringBuilder noIndentStringBuilder = new StringBuilder();
		
		boolean first = true;
		for(CFNoIndentDefinition noIndentDefinition : noIndentDefinitions.values()) {
			if(noIndentDefinition == null || !noIndentDefinition.getEnabled()) {
				continue;
			}
			
			// add the comma
			if(first) {
				first = false;
			}
			else {
				noIndentStringBuilder.append(",");
			}
			
			// add the keyword
			noIndentStringBuilder.append(noIndentDefinition.getKeyword());
		}
		
		return noIndentStringBuilder.toString();
	}
	
	// Implicit semicolon macros
	public String getImplicitSemiMacros() {
		// Returns null, not an empty string, when the feature is unsupported; the scope-macro
		// getters below do the same.
		if(!isImplicitSemiMacrosEnabled()) {
			return null;
		}
		
		return getStringPref("format.indent.implicit_semi_macros");
	}
	
	// Scope macros
	public String getOpenScopeMacros() {
		if(!isScopeMacrosEnabled()) {
			return null;
		}
		
		return getStringPref("format.indent.open_scope_macros");
	}
	
	public String getCloseScopeMacros() {
		if(!isScopeMacrosEnabled()) {
			return null;
		}
		
		return getStringPref("format.indent.close_scope_macros");
	}

	// a braced scope does not lower the nesting depth again when a statement inside it closes
	public boolean isBraceIndentIgnored() {
		return getBooleanPref("format.indent.ignore_brace_indent");
	}

	// ----- Line Wrap -----
	public boolean isLineWrapEnabled() {
		return getBooleanPref("format.line_wrap");
	}
	
	public boolean isLineWrapSlCommentsEnabled() {
		return getBooleanPref("format.line_wrap.sl_comments");
	}
	
	public boolean isLineWrapMlCommentsEnabled() {
		return getBooleanPref("format.line_wrap.ml_comments");
	}
	
	public int getLineWrapThreshold(boolean usePreviewKey) {
		// The preview key keeps a threshold separate from the one used for real formatting.
		if(usePreviewKey) {
			return getIntPref("format.preview.line_wrap_threshold");
		}
		else {
			return getIntPref("format.line_wrap.threshold");
		}
	}
	
	// ----- Vertical Align -----
	public boolean isVerticalAlignEnabled() {
		return getBooleanPref("format.vertical_align");
	}
	
	public boolean isIndependentIfdefsEnabled() {
		return getBooleanPref("format.vertical_align.independent_ifdefs");
	}
	
	public boolean isConsecutiveLinesAligned() {
		return getBooleanPref("format.vertical_align.consecutive_lines");
	}
	
	public boolean isSlCommentsAligned() {
		return getBooleanPref("format.vertical_align.sl_comments");
	}
		
	// Paren Align
	public boolean isParenAlignEnabled() {
		// Paren alignment needs vertical alignment on, language support and its own stored flag;
		// the curly check below follows the same order.
		if(!isVerticalAlignEnabled()) {
			return false;
		}
		
		if(!isParenAlignSupported()) {
			return false;
		}
		
		return getBooleanPref("format.vertical_align.paren");
	}
	
	//Curly Align
	public boolean isCurlyAlignEnabled() {
		if(!isVerticalAlignEnabled()) {
			return false;
		}
		
		if(!isCurlyAlignSupported()) {
			return false;
		}
		
		return getBooleanPref("format.vertical_align.curly");
	}
	
	// VRegEx definitions
	protected void initVRegExDefinitions() {
		vRegExDefinitions = new LinkedHashMap<String, CFVRegExBaseDefinition>();
	}
	
	protected void loadVRegExFlags() {
		// reset flags before setting
		for(CFVRegExBaseDefinition vRegExDef : vRegExDefinitions.values()) {
			if(vRegExDef == null) {
				continue;
			}
			vRegExDef.setEnabled(false);
		}
		
		String csv = getStringPref("format.vertical_align.vregex");
		if(csv == null) {
			return;
		}
		
		String[] tokens = csv.split(",");
		if(tokens == null) {
			return;
		}
		
		for(String token : tokens) {
			if(token == null) {
				continue;
			}
			
			token = token.trim();
			CFVRegExBaseDefinition vRegExDef = vRegExDefinitions.get(token);
			if(vRegExDef == null) {
				continue;
			}
			
			// check if the current group-dimension comes with the pair equivalent
			// if this is the case, don't enable the group dimension (only the pair equivalent can be enabled)
			if(vRegExDef.getStartText().endsWith("GroupDimensions")) {
				if(hasPairedName(token, tokens)) {
					continue;
				}
			}
			
			vRegExDef.setEnabled(true);
		}
	}
	
	/**
	 * Finds the partner of name in the first pair that contains it on either side, then looks for
	 * that partner among the trimmed names. Returns false when name is in no pair. Pair members
	 * are compared without a null check, so each must be non-null.
	 */
	private boolean hasPairedName(final String name, final String[] names) {
		String pairedName = null;
		
		for(final Pair<String, String> vRegexCornerStonesPair: DVTContentFormatter.VLOG_GROUP_DIMENSION_PAIRS) {
			if(vRegexCornerStonesPair == null) {
				continue;
			}
			
			final String vRegexName1 = vRegexCornerStonesPair.getFirst();
			final String vRegexName2 = vRegexCornerStonesPair.getSecond();
			
			if(vRegexName1.equals(name)) {
				pairedName = vRegexName2;
				break;
			}
			
			if(vRegexName2.equals(name)) {
				pairedName = vRegexName1;
				break;
			}
		}
		
		if(pairedName == null) {
			return false;
		}
		
		for(final String vRegexName: names) {
			if(vRegexName == null) {
				continue;
			}
			
			if(pairedName.equals(vRegexName.trim())) {
				return true;
			}
		}
		
		return false;
	}
		
	/**
	 * As with the no-indent list, this reloads flags from the store first, overwriting in-memory
	 * changes made through setVRegExEnabled.
	 */
	public List<CFVRegExBaseDefinition> getVRegExDefinitions() {
		// update definitions
		loadVRegExFlags();
		
		List<CFVRegExBaseDefinition> retVal = new ArrayList<CFVRegExBaseDefinition>();
		for(CFVRegExBaseDefinition vRegExBaseDef : vRegExDefinitions.values()) {
			retVal.add(vRegExBaseDef);
		}
		return retVal;
	}
	
	public void setVRegExEnabled(String startName, boolean enabled) {
		CFVRegExBaseDefinition vRegExDef = vRegExDefinitions.get(startName);
		if(vRegExDef != null) {
			vRegExDef.setEnabled(enabled);
		}
	}
	
	/**
	 * Because this goes through getVRegExDefinitions, it reflects the stored string rather than
	 * in-memory flag changes, and it reloads the flags as a side effect.
	 */
	public boolean hasEnabledVRegEx() {
		if(!isVerticalAlignEnabled()) {
			return false;
		}
		List<CFVRegExBaseDefinition> vRegExDefs = getVRegExDefinitions();
		if(vRegExDefs == null) {
			return false;
		}
		
		for(final CFVRegExBaseDefinition vRegExDef: vRegExDefs) {
			if(vRegExDef.isEnabled()) {
				return true;
			}
		}

		return false;
	}
	
	public boolean isVregexCompactWhitespace() {
		if(!isVregexCompactSupported()) {
			return false;
		}
		
		return getBooleanPref("format.vertical.align.vregex.compact.whitespace");
	}
	
	// return the names of all vregex definitions which are currently enabled
	public String getVRegExNamesString() {
		// Joins the start text of each enabled definition, not the map key, in insertion order and
		// without reloading; with none enabled the result is an empty string.
		StringBuilder vRegExStringBuilder = new StringBuilder();
		
		boolean first = true;
		for(CFVRegExBaseDefinition vRegExDefinition : vRegExDefinitions.values()) {
			if(vRegExDefinition == null || !vRegExDefinition.isEnabled()) {
				continue;
			}
			
			// add the comma
			if(first) {
				first = false;
			}
			else {
				vRegExStringBuilder.append(",");
			}
			
			// add the name
			vRegExStringBuilder.append(vRegExDefinition.getStartText());
		}

		return vRegExStringBuilder.toString();
	}
	
	// ----- Pre/ Post External Comands -----
	/**
	 * Languages whose expansions hold code markers turn this on to fix the whitespace after them.
	 */
	public boolean hasFixWhitespaceAfterCodeMarkerInExpansion() {
		return false;
	}

	/**
	 * The formatter has no pass that reorders declarations or ports, so no option asks for it.
	 */
	public boolean isReorderDeclarations() {
		return false;
	}

	public boolean isReorderPorts() {
		return false;
	}

	public boolean isPreExternalEnabled() {
		return getBooleanPref("format.pre_external");
	}
	
	public String getPreExternalCommand() {
		return getStringPref("format.pre_external.command");
	}
	
	public boolean isPostExternalEnabled() {
		return getBooleanPref("format.post_external");
	}
	
	public String getPostExternalCommand() {
		return getStringPref("format.post_external.command");
	}
	
	//------------------------------------------------
	// Methods for preference changing
	//------------------------------------------------
	// ----- Boolean -----
	public void resetBooleanPref(String key) {
		IPreferenceStore store = getPreferenceStore2();
		// Writes the default only when the current value differs from it.
		if(store.getBoolean(key) != store.getDefaultBoolean(key)) {
			store.setValue(key, store.getDefaultBoolean(key));
		}
	}
	
	public boolean setBooleanPref(String key, boolean value) {
		IPreferenceStore store = getPreferenceStore2();
		// Returns true only when the value changed and was written, so callers can tell whether
		// anything needs to react.
		if(value == store.getBoolean(key)) {
			return false;
		}
		else {
			store.setValue(key, value);
			return true;
		}
	}
	
	// ----- Integer -----
    public void resetIntPref(String key) {
    	IPreferenceStore store = getPreferenceStore2();
    	if(store.getInt(key) != store.getDefaultInt(key)) {
			store.setValue(key, store.getDefaultInt(key));
		}
	}
	
	public boolean setIntPref(String key, int value) {
		IPreferenceStore store = getPreferenceStore2();
		if(value == store.getInt(key)) {
			return false;
		}
		else {
			store.setValue(key, value);
			return true;
		}
	}
	
	// ----- String -----
    public void resetStringPref(String key) {
    	IPreferenceStore store = getPreferenceStore2();
    	// Compares with equals on the current value, so the store must return a non-null string
    	// for this key.
    	if(!store.getString(key).equals(store.getDefaultString(key))) {
			store.setValue(key, store.getDefaultString(key));
		}
	}
	
	public boolean setStringPref(String key, String value) {
		IPreferenceStore store = getPreferenceStore2();
		// value must be non-null, since equals is called on it.
		if(value.equals(store.getString(key))) {
			return false;
		}
		else {
			store.setValue(key, value);
			return true;
		}
	}
	
	// ----- List -----
	public String joinSorted(String list[]) {
		// Sorts the caller's array in place before joining, so ["b","a"] becomes "a,b" and the
		// array itself is left reordered; an empty array gives an empty string.
		Arrays.sort(list);
		StringBuilder builder = new StringBuilder();
	    boolean first = true;
	    for(String item: list) {
	        if (!first) builder.append(",");
	        builder.append(item);
	        first = false;
	    }
	    return builder.toString();
	}
	
	public ArrayList<String> getListPref(String key, boolean defaultStore) {
		// get the string
		IPreferenceStore store = getPreferenceStore2();
		// With defaultStore true, the default value for the key is read instead of the current
		// one.
		String string = defaultStore ? store.getDefaultString(key) : getStringPref(key);
		
		// split by comma
		ArrayList<String> retVal = new ArrayList<>();
		if(string == null || string.isEmpty()) {
			return retVal;
		}
		
		string = string.trim();
		// Splitting on commas, then trimming and dropping empty pieces, turns " b, ,a " into [a,
		// b]; duplicates are kept, and the result is sorted.
		String[] list = string.split(",");
		if(list == null) {
			return retVal;
		}
		
		// clean up list elements
		for(String element : list) {
			// don't allow null elements at all
			if(element == null) {
				continue;
			}
			
			// trimmed element
			element = element.trim();
			if(element.isEmpty()) {
				continue;
			}
			
			// add the element
			retVal.add(element);
		}
		
		// sort the list
		Collections.sort(retVal);
		
		return retVal;
	}
	
	//------------------------------------------------
	// Getters for local lists
	//------------------------------------------------
	public Set<String> getAddBeforeTokens() {
		// These getters return the live cached collections, which stay stale until the matching
		// update method runs.
		return this.addBeforeTokens;
	}
	
	public Set<String> getAddAfterTokens() {
		return this.addAfterTokens;
	}
	
	public Set<String> getIgnoredLines() {
		return this.ignoredLines;
	}
	
	public Set<String> getNoIndentKeywords() {
		return this.noIndentKeywords;
	}

	public List<String> getVerticalAlignTokens() {
		return this.verticalAlignTokens;
	}
	
	public String getVerticalAlignTokensString() {
		return getStringPref("format.vertical_align.tokens");
	}
	
	//------------------------------------------------
	// Local lists update methods
	//------------------------------------------------
	public void updateAddBeforeTokens() {
		// Each update re-reads its preference and rebuilds its set through parseTokens.
		String string = getAddBefore();
		parseTokens(addBeforeTokens, string);
	}
	
	public void updateAddAfterTokens() {
		String string = getAddAfter();
		parseTokens(addAfterTokens, string);
	}
	
	public void updateIgnoredLines() {
		String string = getIgnoreLines();
		parseTokens(ignoredLines, string);
	}
	
	protected void parseTokens(Set<String> set, String string) {
		// Clearing first means old entries never linger, even when the new string is null.
		set.clear();
		if(string == null) {
			return;
		}
		
		string = string.trim();
		// Splitting on single spaces leaves empty pieces for runs of spaces, which are skipped
		// below, so "begin  end" gives {begin, end}. A tab between words is not a separator, so
		// "a\tb" stays one element.
		String[] list = string.split(" ");
		if(list == null) {
			return;
		}
		
		// clean up list elements
		for(String element : list) {
			// don't allow null elements at all
			if(element == null) {
				continue;
			}
			
			// trimmed element
			element = element.trim();
			if(element.isEmpty()) {
				continue;
			}
			
			// add the element
			set.add(element);
		}
	}
	
	public void updateNoIndentKeywords() {
		// When no definitions exist this returns before clearing, so the set keeps whatever it
		// held before.
		if(!hasNoIndentDefinitions()) {
			return;
		}
		
		noIndentKeywords.clear();
		
		// Goes through getNoIndentDefinitions, so flags are reloaded from the store before the
		// enabled keywords are collected.
		List<CFNoIndentDefinition> noIndentDefinitions = getNoIndentDefinitions();
		if(noIndentDefinitions == null || noIndentDefinitions.isEmpty()) {
			return;
		}
		
		for(CFNoIndentDefinition noIndentDefinition : noIndentDefinitions) {
			if(noIndentDefinition == null) {
				continue;
			}
			
			// add the enabled keyword into the set
			if(noIndentDefinition.getEnabled()) {
				noIndentKeywords.add(noIndentDefinition.getKeyword());
			}
		}
	}
	
	public void updateVerticalAlignTokens() {
		verticalAlignTokens.clear();
		
		String string = getVerticalAlignTokensString();
		if(string == null) {
			return;
		}
		
		// Splits the stored string on commas, drops whitespace anywhere, and uses a backslash
		// before a comma to keep that comma as part of the token. For "=, \,, <=" the tokens are
		// "=", "," and "<=".
		StringBuilder currentTokenBuilder = new StringBuilder();
		// use a Set to avoid duplicates
		Set<String> tokensSet = new HashSet<String>();
		
		boolean isPreviousSpecial = false;
		for(int i = 0; i < string.length(); i++) {
			final char chr = string.charAt(i);
			
			if(chr == ',' && isPreviousSpecial) {
				currentTokenBuilder.append(chr);
				isPreviousSpecial = false;
				continue;
			}
			
			// A backslash after a pending backslash is kept as a literal, so a doubled backslash
			// yields a single one.
			if(chr == '\\' && isPreviousSpecial) {
				currentTokenBuilder.append(chr);
				continue;
			}
			
			if(chr == '\\') {
				isPreviousSpecial = !isPreviousSpecial;
				continue;
			}

			// A comma that arrives while the current token is empty does not end anything; it
			// falls through and becomes the token's first character.
			if(chr == ',' && currentTokenBuilder.length() != 0) {
				tokensSet.add(currentTokenBuilder.toString());
				currentTokenBuilder.delete(0, currentTokenBuilder.length());
				continue;
			}
			
			if(Character.isWhitespace(chr)) {
				// trim all whitespace
				continue;
			}
			
			currentTokenBuilder.append(chr);
		}
		
		// Adds the last token, which has no trailing comma to end it.
		if(!currentTokenBuilder.toString().isEmpty()) {
			tokensSet.add(currentTokenBuilder.toString().trim());
		}
		
		// clean up list elements
		for(String element : tokensSet) {
			// don't allow null elements at all
			if(element == null) {
				continue;
			}
			
			// trimmed element
			element = element.trim();
			if(element.isEmpty()) {
				continue;
			}
			
			// keep only tokens without identifier characters
			boolean symbolsOnly = true;
			for(int i = 0; i < element.length(); i++) {
				// Letters, digits, underscore and dollar count as identifier parts, so tokens such
				// as "begin", "a=" or "_" are dropped and only pure symbol tokens are kept.
				if(Character.isJavaIdentifierPart(element.charAt(i))) {
					symbolsOnly = false;
					break;
				}
			}
			
			if(!symbolsOnly) {
				continue;
			}
			
			// add the element
			this.verticalAlignTokens.add(element);
		}
		
		// sort the list by length, then alphabetically
		Collections.sort(this.verticalAlignTokens, (e1, e2) -> {
			// Shorter tokens sort first, and ties fall back to String.compareTo; the earlier
			// example sorts to ",", "=", "<=" because ',' has a lower code than '='.
			if(e1.length() != e2.length()) {
				return e1.length() - e2.length();
			}
			else {
				return e1.compareTo(e2);
			}
		});
	}
}
