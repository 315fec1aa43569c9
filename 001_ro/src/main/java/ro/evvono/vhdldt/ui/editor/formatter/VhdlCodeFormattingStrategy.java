/*
 * VHDL formatting strategy that loads keyword sets from VHDL preferences before formatting,
 * decides which characters stay inside a word, and queues capitalization edits.
 * applyCapitalization lowercases a token, asks resolveCapitalization for its new spelling and adds
 * a replace action on the token's chunk. resolveCapitalization checks keywords, then preprocessor
 * words, then an attribute after an apostrophe, each under its own case preference. Keyword and
 * alignment sets come from the shared static sets of VhdlCodeFormattingKeywordsSet.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;

public class VhdlCodeFormattingStrategy extends DVTBaseCodeFormattingStrategy {

  public VhdlCodeFormattingStrategy(VhdlSourceViewerConfiguration conf, CFPreferences prefs) {
    super(conf, prefs);
  }

  @Override
  protected void prepareFormatting() {
    super.prepareFormatting();

    // Other preference types skip keyword loading; the resolve methods cast to
    // VhdlFormattingPreferences, so applyCapitalization checks the same type first.
    if (!(preferences instanceof VhdlFormattingPreferences)) {
      return;
    }

    VhdlFormattingPreferences p = (VhdlFormattingPreferences) preferences;
    p.loadKeywords();
    p.loadPreprocessorWords();
    p.loadPrefixedWords();
  }

  @Override
  protected boolean isPrefixMatch(String word) {
    return false;
  }

  /**
   * Returns true for characters that stay inside a word: identifier parts, apostrophe and dot.
   * prevCchar is the character two places from the end of b and is set only when b holds more than
   * two characters, so a shorter buffer never takes the exponent path.
   */
  @Override
  public boolean isFormattableChar(char ch, char nextChar, char prevChar, StringBuilder b) {
    char prevCchar = '\0';
    if (b != null && b.length() > 2) {
      prevCchar = b.charAt(b.length() - 2);
    }

    if (!Character.isJavaIdentifierPart(ch) && '\'' != ch && ch != '.') { //transition to perform formatting on
      // '+' or '-' after a digit followed by 'e' or 'E' is an exponent sign, as in "1.0e-3", and
      // stays in the number.
      if (ch == '+' && (prevChar == 'E' || prevChar == 'e') && Character.isDigit(prevCchar)) {
        //handle digits exponents (+E)
      } else if (ch == '-' && (prevChar == 'E' || prevChar == 'e') && Character.isDigit(prevCchar)) {
        // A "-" in exponent position returns true here, while a "+" in the same position does
        // nothing in its branch and reaches the final return true, so both stay in the number.
        return true;
        //handle digits exponents (-E)
      } else {
        // Any other operator, space or punctuation is a word boundary.
        return false;
      }
    }

    return true;
  }

  @Override
  public boolean isAlignableToken(CFToken token) {
    return true;
  }

  @Override
  public boolean isIndentableToken(CFToken token) {
    return true;
  }

  /**
   * Only tokens of type 2 with text are looked at; a non-null result becomes a "capitalize" action
   * replacing valLow.length() characters at the token's offset.
   */
  @Override
  public void applyCapitalization(CFModel mdl, CFToken token) {
    if (token == null) {
      return;
    }

    if (!(preferences instanceof VhdlFormattingPreferences)) {
      return;
    }
    String val = token.getText();
    if (token.getType() != 2 || val == null) { //early check on the full token
      return;
    }

    // Lookups use the lowercased text, so only lowercase entries in the preference sets can match.
    String valLow = val.toLowerCase();

    String newToken = resolveCapitalization(valLow);

    CFChunk c = token.getChunk();
    // Without a chunk there is nowhere to queue the action.
    if (c == null) {
      return;
    }

    if (newToken != null) {
      c.addAction(new CFAction(token.getOffset(), valLow.length(), newToken, "capitalize")); //$NON-NLS-1$
    }
  }
  
  /**
   * Spells a keyword per the keyword case preference. The lower branch returns the sample as is
   * because the caller already lowercased it, and null, meaning no change, comes back when neither
   * option is set.
   */
  private String applyKeywordCase(String sample){
    if(preferences.isKeywordCaseUpper()){
      return sample.toUpperCase();
    } else if(preferences.isKeywordCaseLower()){
      return sample;
    }
    return null;
  }
  
  /**
   * Same scheme under the data type case preference, used for preprocessor words.
   */
  private String applyIdentifierCase(String sample){
    if(preferences.isDataTypeCaseUpper()){
      return sample.toUpperCase();
    } else if(preferences.isDataTypeCaseLower()){
      return sample;
    }
    return null;
  }
  
  /**
   * Attribute case applies only to the suffix; the prefix up to and including the apostrophe is
   * kept as given.
   */
  private String appendCaseSuffix(String sample, String suffix){
    if(preferences.isAttributeCaseUpper()){
      return sample + suffix.toUpperCase();
    } else if(preferences.isAttributeCaseLower()){
      return sample + suffix.toLowerCase();
    }
    return null;
  }

  /**
   * Example: "clk'event", with "event" in the prefixed set and attribute case upper, gives
   * "clk'EVENT". A word found in the keyword set never reaches the later checks.
   */
  private String resolveCapitalization(String potentialKeyword){

    Set<String> kwords = ((VhdlFormattingPreferences) preferences).getKeywords();
    if (kwords != null && kwords.contains(potentialKeyword)) {
      return applyKeywordCase(potentialKeyword);
    }

    Set<String> pwords = ((VhdlFormattingPreferences) preferences).getPreprocessorWords();
    if (pwords != null && pwords.contains(potentialKeyword)) {
      return applyIdentifierCase(potentialKeyword);
    }

    /*
     * specially handle the part that follows the last ' (apostrophe)
     */
    int at = potentialKeyword.lastIndexOf('\'');
    // A trailing apostrophe with nothing after it is left unchanged.
    if (at != -1 && at + 1 < potentialKeyword.length()) {
      String postfix = potentialKeyword.substring(at + 1, potentialKeyword.length());

      Set<String> prefixed = ((VhdlFormattingPreferences) preferences).getPrefixedWords();
      if (prefixed != null && prefixed.contains(postfix)) {
        String prefix = potentialKeyword.substring(0, at + 1);
        return appendCaseSuffix(prefix, postfix);
      }
    }
    return null;
  }

  @Override
  protected Set<Character> getBoundaryAlignChars() {
    return VhdlCodeFormattingKeywordsSet.BOUNDARY_ALIGN_CHARS;
  }

  @Override
  public Set<String> getOpenKeywords() {
    return VhdlCodeFormattingKeywordsSet.OPEN_KEYWORDS;
  }

  @Override
  public Set<String> getSimpleKeywords() {
    return VhdlCodeFormattingKeywordsSet.SIMPLE_KEYWORDS;
  }

  @Override
  public Set<String> getSpecialKeywords() {
    return VhdlCodeFormattingKeywordsSet.SPECIAL_KEYWORDS;
  }

  @Override
  public String getScopeKeyword() {
    return "then";
  }

  @Override
  public Map<String[], String[]> getSkipIndentKeywordPairs() {
    return VhdlCodeFormattingKeywordsSet.SKIP_INDENT_KEYWORD_PAIRS;
  }

}
