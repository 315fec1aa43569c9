/*
 * Supplies the Verilog-specific rules that the shared base formatting strategy consults. Keyword,
 * preprocessor and operator sets come from the single VlogCodeFormattingKeywordsSet instance.
 * Blank-line and indent names come from sets that initPreferences asks a VlogFormattingPreferences
 * object to update and load. The queries that read those sets answer false when the preferences
 * are of another type or a set is null. The character and token hooks decide how words are split,
 * which characters are skipped, and which neighbouring tokens stay joined so that two-character
 * operators built from ':', '*', '(' and similar are not broken apart.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;

public class VlogCodeFormattingStrategy extends DVTBaseCodeFormattingStrategy{

	public VlogCodeFormattingStrategy(VlogSourceViewerConfiguration sourceViewerConfig, CFPreferences preferences) {
		super(sourceViewerConfig, preferences);
	}
	
	@Override
	protected void initPreferences() {
		// Base preferences are initialized first, and the Verilog steps after it run only for
		// VlogFormattingPreferences, so other preference types keep just the base setup.
		super.initPreferences();
		if (!(preferences instanceof VlogFormattingPreferences)){
			return;
		}
		VlogFormattingPreferences vlogFormattingPreferences = (VlogFormattingPreferences) preferences;
		// These calls refresh the before and after blank-line keyword sets and load the first and
		// second name sets that isKeepIndentKeyword and isMoveIndentKeyword read later; if a set
		// is never filled and stays null, those checks return false.
		vlogFormattingPreferences.updateBlankLinesBefore();
		vlogFormattingPreferences.updateBlankLinesAfter();
		vlogFormattingPreferences.loadFirstNames(); vlogFormattingPreferences.loadSecondNames();
	}
	
	@Override
	protected Set<Character> getBoundaryAlignChars() {
		return VlogCodeFormattingKeywordsSet.INSTANCE.BOUNDARY_ALIGN_CHARS;
	}
	
	//----- vlog types
	@Override
	public Set<String> getOpenCodeBlockKeywords(){ return VlogCodeFormattingKeywordsSet.INSTANCE.OPEN_CODE_BLOCK_KEYWORDS; }
	@Override
	public Set<String> getOpenKeywords(){ return VlogCodeFormattingKeywordsSet.INSTANCE.OPEN_KEYWORDS; }
	@Override
	public Set<String> getCloseCodeBlockKeywords(){ return VlogCodeFormattingKeywordsSet.INSTANCE.CLOSE_CODE_BLOCK_KEYWORDS; }
	@Override
	public Set<String> getCloseKeywords(){ return VlogCodeFormattingKeywordsSet.INSTANCE.CLOSE_KEYWORDS; }
	@Override
	public Set<String> getSimpleKeywords(){ return VlogCodeFormattingKeywordsSet.INSTANCE.SIMPLE_KEYWORDS; }
	@Override
	public Set<String> getSpecialKeywords(){ return VlogCodeFormattingKeywordsSet.INSTANCE.SPECIAL_KEYWORDS; }
	
	//----- vlog precompile
	@Override
	public Set<String> getOpenPreprocs(){ return VlogCodeFormattingKeywordsSet.INSTANCE.OPEN_PREPROCS; }
	@Override
	public Set<String> getMiddlePreprocs(){ return VlogCodeFormattingKeywordsSet.INSTANCE.MIDDLE_PREPROCS; }
	@Override
	public Set<String> getClosePreprocs(){ return VlogCodeFormattingKeywordsSet.INSTANCE.CLOSE_PREPROCS; }
	@Override
	public Set<String> getSimplePreprocs(){ return VlogCodeFormattingKeywordsSet.INSTANCE.SIMPLE_PREPROCS; }
	@Override
	public Set<String> getComplexPreprocs(){ return VlogCodeFormattingKeywordsSet.INSTANCE.COMPLEX_PREPROCS; }
	@Override
	public Set<String> getAllPreprocs(){ return VlogCodeFormattingKeywordsSet.INSTANCE.ALL_PREPROCS; }
	
	@Override
	public String getBeginKeyword() { return "begin"; } 
	
	//----- vlog skip indent
	@Override
	public Map<String[], String[]> getSkipIndentKeywordPairs() {
		return VlogCodeFormattingKeywordsSet.INSTANCE.SKIP_INDENT_KEYWORD_PAIRS;
	}
	
	//----- assignment operators
	@Override
	public Set<String> getAssignmentOperators() {
		return VlogCodeFormattingKeywordsSet.INSTANCE.ASSIGNMENT_OPERATORS; 
	}
	
	@Override
	public Set<String> getRelationalOperators() {
		return VlogCodeFormattingKeywordsSet.INSTANCE.RELATIONAL_OPERATORS;
	}

	@Override
	public Set<String> getEqualityOperators() {
		return VlogCodeFormattingKeywordsSet.INSTANCE.EQUALITY_OPERATORS;
	}

	//------------ Blank line preferences
	
	@Override
	public boolean isBlankLineBefore(String word) {
		// No extra blank line is reported when the preferences are not Verilog-specific or no
		// before-set exists; otherwise it is a plain membership test on the keyword.
		if (!(preferences instanceof VlogFormattingPreferences)){
			return false;
		}
		Set<String> bl1 = ((VlogFormattingPreferences) preferences).getBlankLinesBeforeKeywords();
		if (bl1 == null){
			return false; 
		}
		return bl1.contains(word);
	}

	@Override
	public boolean isBlankLineAfter(String word) {
		// Same fallback as isBlankLineBefore, applied to the after-set.
		if (!(preferences instanceof VlogFormattingPreferences)){
			return false;
		}
		Set<String> bl2 = ((VlogFormattingPreferences) preferences).getBlankLinesAfterKeywords();
		if (bl2 == null){
			return false; 
		}
		return bl2.contains(word);
	}
	
	//--------------- Indent Line Preferences
	
	@Override
	protected boolean isCloser(String word) {
		// The checks run in order and the first match wins: base keyword type 2, an `ovm/`uvm
		// close macro, a move-indent name from preferences, the end keyword, then a closing
		// bracket of any kind.
		if (word == null) {
			return false;
		}
		
		if (getKeywordType(word) == 2) {
			return true;
		}
		
		if (isCustomIndentClose(word)) {
			return true;
		}
		
		if (isMoveIndentKeyword(word)) {
			return true;
		}
		if ("end".equals(word)) {
			return true;
		}
		if ("}".equals(word) || ")".equals(word) || "]".equals(word)) {
			return true;
		}
		
		return false;
	}

	@Override
	public int getIndentAction(String word) {
		// Preference-defined names are tested before the macro suffix sets, so a word found in
		// both takes the preference result; a keep-indent name and an open macro both give 1, a
		// move-indent name and a close macro both give 2, and anything unmatched falls through to
		// the base action.
		if (isKeepIndentKeyword(word)) {
			return 1;
		}
		if (isMoveIndentKeyword(word)) {
			return 2;
		}
		if (isXvmMacroOpen(word)) {
			return 1;
		}
		if (isCustomIndentClose(word)) {
			return 2;
		}
		
		return super.getIndentAction(word);
	}

	private boolean isKeepIndentKeyword(String word) {
		if (!(preferences instanceof VlogFormattingPreferences)){
			return false;
		}
		Set<String> ind1 = ((VlogFormattingPreferences) preferences).getFirstNames();
		if (ind1 == null){
			return false; 
		}
		return ind1.contains(word);
	}

	/**
	 * Move-indent names are used here for action 2 and also in isCloser, so such a word both moves
	 * the indent and counts as a closer.
	 */
	private boolean isMoveIndentKeyword(String word) {
		if (!(preferences instanceof VlogFormattingPreferences)){
			return false;
		}
		Set<String> ind1 = ((VlogFormattingPreferences) preferences).getSecondNames();
		if (ind1 == null){
			return false; 
		}
		return ind1.contains(word);
	}
	
	private boolean isXvmMacroOpen(String word) {
		// `ovm or `uvm
		if (!word.startsWith("`ovm") && !word.startsWith("`uvm")) {
			return false;
		}
		// Both prefixes are four characters long, so substring(4) leaves just the macro suffix;
		// for example `uvm_info gives _info, which is then looked up in the open-suffix set.
		String substring = word.substring(4);
		return VlogCodeFormattingKeywordsSet.INSTANCE.XVM_MACRO_OPEN_SUFFIXES.contains(substring);
	}
	
	private boolean isCustomIndentClose(String word) {
		// `ovm or `uvm
		if (!word.startsWith("`ovm") && !word.startsWith("`uvm")) {
			return false;
		}
		// Same prefix stripping as isXvmMacroOpen, but the suffix is looked up in the close-suffix
		// set.
		String substring = word.substring(4);
		return VlogCodeFormattingKeywordsSet.INSTANCE.XVM_MACRO_CLOSE_SUFFIXES.contains(substring);
	}
	
	/**
	 * @return whether the word is the fork of a "wait fork" statement, which opens no scope
	 */
	public boolean isForkWait(String previousWord, String currentKeyword, String word) {
		return "fork".equals(word) && "wait".equals(previousWord);
	}

	/**
	 * No caller asks for prefix matches; as in the e strategy, no text is one.
	 */
	@Override
	protected boolean isPrefixMatch(String str) {
		return false;
	}

	/**
	 * The sequence is refused only when the previous keyword is fork, the next is wait and there
	 * is no current keyword; every other case is decided by the base allowsKeywordPair using the
	 * next and previous keywords alone.
	 */
	public boolean allowsKeywordSequence(String currKeyw, String nextKeyw, String prevKeyw) {
		// "wait fork" with no current keyword
		if ("fork".equals(prevKeyw)) {
			if (currKeyw == null && "wait".equals(nextKeyw)) {
				return false;
			}
		}
		
		return super.allowsKeywordPair(nextKeyw, prevKeyw);
	}
	
	
	@Override
	public boolean isWordChar(char currChar, char nextChar, char prevChar, StringBuilder curr_line) {
		// beforePrevChar is the second-to-last character already collected on the line, read only
		// when the line holds more than two characters and otherwise 0, which is never a digit.
		char beforePrevChar = 0;
		if (curr_line != null && curr_line.length() > 2) {
			beforePrevChar = curr_line.charAt(curr_line.length() - 2);
		}
		// Backtick, apostrophe and dot count as word characters, so forms such as `define or 4'hF
		// stay one word; '+' or '-' joins only when the next character is e or E and
		// beforePrevChar is a digit.
		return Character.isJavaIdentifierPart(currChar) // regular identifier
				|| currChar == '`' || currChar == '\'' || currChar == '.' // adjacent special tokens
				|| (currChar == '+' && (nextChar == 'E' || nextChar == 'e') && Character.isDigit(beforePrevChar)) // 0.1e+1
				|| (currChar == '-' && (nextChar == 'E' || nextChar == 'e') && Character.isDigit(beforePrevChar)); // 0.1e-1
		
	}
	
	@Override
	public boolean isSkipChar(char currChar, char nextChar, char prevChar) {
		// @ (...special skip-char)
		if (currChar == '@') {
			return true;
		}
		
		// # (...special skip-char)
		if (currChar == '#' && (nextChar != '#' && prevChar != '#')) {
			return true;
		}
		
		// A colon is kept when followed by '+' or '-', preceded by '=' or '/', or next to another
		// colon; only a colon with none of these neighbours is skipped.
		if (currChar == ':') {
			// ':' next to '-' or '+' (special op)
			if (nextChar == '-' || nextChar == '+') {
				return false;
			}
			// ':' next to '=' or '/' (special op)
			if (prevChar == '=' || prevChar == '/') {
				return false;
			}
			
			// ::
			if (nextChar == ':' || prevChar == ':') {
				return false;
			}
			return true;
		}
		
		// '-' next to ':' (special op)
		if (currChar == '-' && prevChar == ':') {
			return false;
		}
		
		// '+' next to ':' (special op)
		if (currChar == '+' && prevChar == ':') {
			return false;
		}
		
		// '=' next to ':' (special op)
		if (currChar == '=' && nextChar == ':') {
			return false;
		}
		
		// '/' next to ':' (special op)
		if (currChar == '/' && nextChar == ':') {
			return false;
		}
		
		
		// Every character not matched above is decided by the base class.
		return super.isSkipChar(currChar, nextChar, prevChar);
	}
	
	@Override
	public boolean allowsSpaceAction(String currChar, char action, boolean on_previous) {
		// With on_previous set, ')' allows every action except '*' outright, and without it '('
		// does the same; '*' and all other characters go to the base rule.
		if (on_previous && ")".equals(currChar) && action != '*') {
			return true;
		}
		if (!on_previous && "(".equals(currChar) && action != '*') {
			return true;
		}
		
		return super.allowsSpaceAction(currChar, action, on_previous);
	}
	
	@Override
	public boolean canDetachFromPrevious(CFToken current) {
		// A missing token, chunk or text places no constraint, so the method answers true.
		if (current == null) {
			return true;
		}
		
		CFChunk chunk = current.getChunk();
		if (chunk == null) {
			return true;
		}
		
		String currText = current.getText();
		if (currText == null || currText.length() == 0) {
			return true;
		}
		
		char firstChar = currText.charAt(0);
		if (firstChar == '?') { 
			return false; // detach
		}
		
		// Avoid constructs like:  (* ...  -> join with left neighbor
		if (firstChar != '*' && firstChar != ')'
				&& firstChar != ':' && firstChar != '=' && firstChar != '/') {
			return true; // safe
		}
		
		// The character just before the token's offset in the chunk text decides; at offset 0 it
		// stays 0 and matches no pair. For "(*" with the token "*" at offset 1, prevChar is '('
		// and the method returns false, so the pair stays joined.
		int pos = current.getOffset();
		String text = chunk.getText();
		if (text == null) {
			return true;
		}
		
		char prevChar = 0;
		if (pos - 1 >= 0) {
			prevChar = text.charAt(pos - 1);
		}

		
		if ('(' == prevChar && '*' == firstChar) {
			return false;
		}
		if ('.' == prevChar && '*' == firstChar) {
			return false;
		}
		if ('*' == prevChar && ')' == firstChar) {
			return false;
		}
		if ('+' == prevChar && ':' == firstChar) {
			return false;
		}
		if ('-' == prevChar && ':' == firstChar) {
			return false;
		}
		if (':' == prevChar && '=' == firstChar) {
			return false;
		}
		if (':' == prevChar && '/' == firstChar) {
			return false;
		}

		
		// Any pair not listed above may be separated.
		return true;
	}
	
	@Override
	public boolean canDetachFromNext(CFToken current) {
		if (current == null) {
			return true;
		}
		
		CFChunk chunk = current.getChunk();
		if (chunk == null) {
			return true;
		}
		
		String currText = current.getText();
		if (currText == null || currText.length() == 0) {
			return true;
		}
		
		char lastChar = currText.charAt(0); // first char acts like last for detach purposes
		if (lastChar == '?') { 
			return false; // detach
		}
		
		
		// Avoid constructs like:   a.*(  -> join with right neighbor
		if (lastChar != '*' && lastChar != '.' && lastChar != '('
				&& lastChar != '+' && lastChar != '-' && lastChar != ':') {
			return true; // safe
		}
		
		// getEnd is used as the index just past the token, so text.charAt(pos) is the character
		// that follows; at the chunk's end nextChar stays 0 and matches nothing. For "a.*" with
		// the token "." ending just before '*', nextChar is '*' and the method returns false.
		int pos = current.getEnd();
		String text = chunk.getText();
		if (text == null) {
			return true;
		}
		
		char nextChar = 0;
		if (pos < text.length()) {
			nextChar = text.charAt(pos);
		}
		
		if ('(' == lastChar && '*' == nextChar) {
			return false;
		}
		if ('.' == lastChar && '*' == nextChar) {
			return false;
		}
		if ('*' == lastChar && ')' == nextChar) {
			return false;
		}
		if ('+' == lastChar && ':' == nextChar) {
			return false;
		}
		if ('-' == lastChar && ':' == nextChar) {
			return false;
		}
		if (':' == lastChar && '=' == nextChar) {
			return false;
		}
		if (':' == lastChar && '/' == nextChar) {
			return false;
		}
		
		
		return true;
	}
	
}
