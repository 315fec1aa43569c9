/*
 * Tokenizes identifiers for editor highlighting. evaluate reads up to fMaxPhraseLength words, with
 * the whitespace after each. When the leading words match a configured phrase it returns the
 * phrase token. Otherwise it narrows the token to the first word or to an embedded template id,
 * and picks its token from template markers, then cached semantic positions, then the keyword,
 * type and unit sets. highlightChanged fills the position cache only for the document recorded by
 * an earlier evaluate, so semantic tokens appear only after both have run; highlightReset reloads
 * keywords and phrases.
 */
package ro.evvono.msdldt.ui.editor.rules;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.dvt.ui.editor.highlight.IHighlightListener;
import ro.evvono.dvt.ui.editor.highlight.SemanticHighlightPosition;
import ro.evvono.msdldt.ui.editor.MSDLCodeScanner;
import ro.evvono.msdldt.ui.editor.MSDLStyle;
import ro.evvono.msdldt.ui.preferences.PrefConst;

public class MSDLKeyWordRule implements IRule, IHighlightListener {

    /**
     * Orders positions by start offset alone, which is the key getPosition's binary search uses;
     * fPositions must already be sorted by offset for that search to find anything.
     */
    private static final Comparator<Position> POSITION_COMPARATOR = new Comparator<Position>(){
        public int compare(final Position o1, final Position o2) {
            return o1.getOffset() - o2.getOffset();
        };
    };
	
	private IToken fDefaultPhrasesToken;
	private IToken fDefaultUnitToken;
	private IToken fDefaultKeyWordToken;
	/**
	 * Each row is one phrase split into words; rows are tried in order and the first row whose
	 * words all match wins.
	 */
	private String[][] fPhrases;
	private Set<String> fTypeKeyWords;
	private Set<String> fUnitKeyWords;
	private Set<String> fHighlightKeyWords;
	/**
	 * Cached SEMANTIC_HIGHLIGHT positions of fDocument; null until highlightChanged succeeds, and
	 * while null semantic lookups return nothing.
	 */
	private Position[] fPositions;
	/**
	 * Document last seen by evaluate while semantic highlighting is on; highlightChanged ignores
	 * any other document.
	 */
	private IDocument fDocument;
	/**
	 * Word count of the longest phrase, which caps how many words evaluate reads ahead; for
	 * example, phrases of 2 and 3 words give 3.
	 */
	private int fMaxPhraseLength;
	private IToken fDefaultEnumItemToken;
	private IToken fDefaultActorToken;
	private IToken fDefaultScenarioToken;
	private IToken fDefaultScenarioDeclToken;
	private IToken fDefaultModifierToken;
	private IToken fDefaultModifierDeclToken;
	private IToken fDefaultMethodToken;
	private IToken fDefaultTemplateToken;
	private IToken fDefaultWordToken;
	private IToken fDefaultArgumentToken;
	private IToken fDefaultTypeToken;
	private IToken fDefaultFieldToken;
	private IToken fDefaultEventToken;
	private IToken fDefaultLabelToken;
	private MSDLStyle fStyle;
	
	
    // Regex for finding templates delimited by __
    private static final Pattern fUnderscoreTemplatePattern = Pattern.compile("__[a-zA-Z$][a-zA-Z0-9$_]*?__");
    // Regex for finding templates delimited by x_ and _x
    private static final Pattern fx_ID_xTemplatePattern = Pattern.compile("x_[a-zA-Z$][a-zA-Z0-9$_]*?_x");
    	
	/**
	 * Builds the word sets and resolves every style token once, so evaluate only does lookups; the
	 * asserts reject a missing phrase token or a phrase table with fewer than two rows.
	 */
	public MSDLKeyWordRule(MSDLStyle style) {
        String[][] phrases = PrefConst.getMSDLKeyphrasesForHighlight();
        IToken defaultPhrasesToken = style.getToken("highlight.keyphrase");
        
        Assert.isNotNull(defaultPhrasesToken);
        Assert.isNotNull(phrases);
        Assert.isTrue(phrases.length > 1);
        
        fPhrases = phrases;
        fDefaultPhrasesToken = defaultPhrasesToken;
        fMaxPhraseLength = 0;
        
        for (int i = 0; i < fPhrases.length; i++) {
        	fMaxPhraseLength = Math.max(fMaxPhraseLength, fPhrases[i].length);
        }

        fTypeKeyWords = new HashSet<String>(Arrays.asList(PrefConst.getMSDLTypes()));
        fUnitKeyWords = new HashSet<String>(Arrays.asList(PrefConst.getMSDLUnits()));
        fHighlightKeyWords = new HashSet<String>(Arrays.asList(PrefConst.getMSDLKeywords()));

        fDefaultUnitToken = style.getToken("highlight.units");
        fDefaultKeyWordToken =  style.getToken("highlight.keyword");
        fDefaultEnumItemToken = style.getToken("highlight.semantic_enum_item");
        fDefaultActorToken = style.getToken("highlight.semantic_actor");
        fDefaultScenarioToken = style.getToken("highlight.semantic_scenario");
        fDefaultModifierToken = style.getToken("highlight.semantic_modifier");
        fDefaultScenarioDeclToken = style.getToken("highlight.semantic_scenario_decl");
        fDefaultModifierDeclToken = style.getToken("highlight.semantic_modifier_decl");
        fDefaultMethodToken = style.getToken("highlight.semantic_method");
        fDefaultTemplateToken = style.getToken("highlight.template_id");
        fDefaultWordToken = style.getToken("highlight.default");
        fDefaultArgumentToken = style.getToken("highlight.semantic_argument");
        fDefaultTypeToken = style.getToken("highlight.types");
        fDefaultFieldToken = style.getToken("highlight.semantic_field");
        fDefaultLabelToken = style.getToken("highlight.semantic_label");
        fDefaultEventToken = style.getToken("highlight.event");
        
        fStyle = style;
	}
	
	/**
	 * Consumes only the characters the chosen token covers and gives back the rest through the
	 * DVTBaseScanner unreadChars call, which steps back several characters at once; returns
	 * UNDEFINED with nothing consumed when the text does not start like an identifier.
	 */
	public IToken evaluate(ICharacterScanner scanner) {
		// Stamps the time of this evaluation into a static field of TestHelper.
		TestHelper.fLastTokenTime = System.currentTimeMillis();
		
		char c = (char)scanner.read();
		int length = 1;
		
		boolean isTemplateIdentifierEnabled = fStyle.isTemplateIdentifierHighlightEnabled();
		boolean isXTemplateIdentifierEnabled = fStyle.isXTemplateIdentifierHighlightEnabled(); 
		
		if (!Character.isJavaIdentifierStart(c)) {
			scanner.unread();
			return Token.UNDEFINED;
		}

		// try to recognize keywords
		StringLengthPair[] sbs = new StringLengthPair[fMaxPhraseLength];
		int[] trailingWhitespaces = new int[fMaxPhraseLength];
		int nofWords = 0;
		int nofUnderscores = 0;
		int x_ID_xIdentifierMatches = 0;
		
// Each pass reads one word of identifier characters or '~' into sbs, then any whitespace after it;
// length counts every character read, including the one that ends the scan.
scanIdentifiers:
		for (nofWords = 0; nofWords < fMaxPhraseLength; nofWords++) {
			if (!Character.isJavaIdentifierStart(c) && c != '~')
				break;
			sbs[nofWords] = new StringLengthPair();
			int p = 0;
			do {
			    if (isTemplateIdentifierEnabled) {
	                // p holds the previous character (0 before the first), so each adjacent pair
	                // "__" adds 2; "___" holds two overlapping pairs and adds 4.
	                if (c == '_' && (char)p == '_') {
	                    sbs[nofWords].nofUnderscores += 2;
	                }
			    }
                if (isXTemplateIdentifierEnabled) {
                    // Both an "x_" pair and an "_x" pair add 2, so "x_a_x" reaches 4, the
                    // threshold checked after the scan.
                    if (c == '_' && (char)p == 'x') {
                        sbs[nofWords].x_ID_xIdentifierMatches += 2;
                    }
        
                    if (c == 'x' && (char)p == '_') {
                        sbs[nofWords].x_ID_xIdentifierMatches += 2;
                    }
                }
				sbs[nofWords].sb.append(c);
				sbs[nofWords].len++;
				length++;
				p = c;
				c = (char)scanner.read();

			} while (c != (char)ICharacterScanner.EOF && (Character.isJavaIdentifierPart(c) || c == '~'));

			// The last allowed word stops before its trailing whitespace, so no whitespace after
			// the final word is ever consumed.
			if (nofWords == fMaxPhraseLength - 1) {
				nofWords++;
				break scanIdentifiers;
			}

			// Trailing whitespace is counted into the word's len and also in trailingWhitespaces,
			// so it can be given back later.
			if (Character.isWhitespace(c)) {
				do {
					sbs[nofWords].len += 1;
					trailingWhitespaces[nofWords] += 1;
					length++;
					c = (char)scanner.read();
				} while (Character.isWhitespace(c));
			}
		}
		
		// The character that stopped the scan goes back to the scanner but stays in c, so later
		// checks can still see whether '(' follows.
		length--;
		scanner.unread();
		
		// check for phrases
		if (nofWords > 1) {
			// Tried only when at least two words were read; keyLength adds each matched word's
			// len, including the whitespace after it.
			int keyLength = 0;
			
keyWords:
			for (int i = 0; i < fPhrases.length; i++) {
				String[] phrase = fPhrases[i];
				if (phrase.length <= nofWords) {
					for (int j = 0; j < phrase.length; j++) {
						StringLengthPair candidate = sbs[j]; 
						if (!phrase[j].equals(candidate.sb.toString())) {
							keyLength = 0;
							continue keyWords;
						}
						keyLength += candidate.len;
					}
					// Drops the whitespace after the last phrase word, then unreads whatever was
					// read past the phrase. For phrase {"do","serial"} on "do serial x" with a
					// three-word lookahead, lens 3 and 7 sum to 10 and minus serial's one space
					// give 9. Of the 11 characters read, 2 are unread, leaving the token "do
					// serial".
					keyLength -= sbs[phrase.length - 1].len - sbs[phrase.length - 1].sb.length();
					((DVTBaseScanner)scanner).unreadChars(length - keyLength);
					return fDefaultPhrasesToken;
				}
				
			}
		}
		
		// checking for first word only
		for (int i = 0; i < trailingWhitespaces[0]; i++) {
			// From here only the first word can form the token, so its trailing whitespace is
			// returned and sbs[0].len shrinks to its text length; later unreadChars(length -
			// sbs[0].len) calls then end the token right after that word.
			length--;
			scanner.unread();
			sbs[0].len--;
		}
		
		String candidate = sbs[0].sb.toString();
		nofUnderscores = sbs[0].nofUnderscores;
		x_ID_xIdentifierMatches = sbs[0].x_ID_xIdentifierMatches;

		// If an Identifier contains four or more underscores (__) fire the whole identifier as a template
        if (nofUnderscores >= 4) {
            // The lazy pattern finds the first and shortest __id__. For example, "foo__bar__" has
            // two "__" pairs, a count of 4, and the match starts at 3. This call therefore yields
            // "foo" alone, and the next evaluate starts at "__bar__", which matches at 0 and
            // becomes a template token.
            Matcher matcher = fUnderscoreTemplatePattern.matcher(candidate);
            if (matcher.find()) {
                if (matcher.start() == 0) {
                    // the template name is right at the beginning so return it 
                    ((DVTBaseScanner)scanner).unreadChars(length - matcher.end());
                    return fDefaultTemplateToken;
                }
                else {
                    ((DVTBaseScanner)scanner).unreadChars(length - matcher.start());
                    // c is the character that ended the whole scan, not the one after the prefix,
                    // so the method token depends on what follows the full scanned text.
                    if (c == '(') {
                        return fDefaultMethodToken;
                    }

                    return fDefaultWordToken;
                }
            }
        }
        // If an Identifier contains x_ and _x markers, fire the x_ID_x part as a template
        if (x_ID_xIdentifierMatches >= 4) {
            // Same narrowing as above for x_id_x markers, reached only when no __ template match
            // returned first.
            Matcher matcher = fx_ID_xTemplatePattern.matcher(candidate);
            if (matcher.find()) {
                if (matcher.start() == 0) {
                    // the template name is right at the beginning so return it 
                    ((DVTBaseScanner)scanner).unreadChars(length - matcher.end());
                    return fDefaultTemplateToken;
                }
                else {
                    ((DVTBaseScanner)scanner).unreadChars(length - matcher.start());
                    if (c == '(') {
                        return fDefaultMethodToken;
                    }

                    return fDefaultWordToken;
                }
            }
        }
		
		boolean isSemanticHighlightEnabled = fStyle.isSemanticHighlightEnabled();
        if (isSemanticHighlightEnabled) {
            fDocument = ((MSDLCodeScanner)scanner).getDocument();
            // Start of this token: the scanner offset after reading, minus the number of
            // characters read.
            int startOffset = ((MSDLCodeScanner)scanner).getOffset() - length;
            // Finds only a semantic position that starts exactly at this offset; one starting
            // inside the word is not found.
            SemanticHighlightPosition highlightPos = (SemanticHighlightPosition)getPosition(startOffset);
            if (highlightPos != null) {
                HighlightKind highlighKind = highlightPos.getKind();

                
                IToken returnHighlightKindToken = null;
                // Kinds with no token here fall through to the keyword, type and unit checks
                // below.
                if (highlighKind == HighlightKind.MSDL_ENUM_ITEM) {  
                    returnHighlightKindToken = fDefaultEnumItemToken;
                }
                else if (highlighKind == HighlightKind.MSDL_ACTOR) {
                    returnHighlightKindToken = fDefaultActorToken;
                }
                else if (highlighKind == HighlightKind.MSDL_SCENARIO_DECL) {
                    returnHighlightKindToken = fDefaultScenarioDeclToken;
                }
                else if (highlighKind == HighlightKind.MSDL_SCENARIO) {
                    returnHighlightKindToken = fDefaultScenarioToken;
                }
                else if (highlighKind == HighlightKind.MSDL_MODIFIER_DECL) {
                    returnHighlightKindToken = fDefaultModifierDeclToken;
                }
                else if (highlighKind == HighlightKind.MSDL_MODIFIER) {
                    returnHighlightKindToken = fDefaultModifierToken;
                }
                else if (highlighKind == HighlightKind.ARGUMENT) {
                    returnHighlightKindToken = fDefaultArgumentToken;
                }
                else if (highlighKind == HighlightKind.TYPE) {
                    returnHighlightKindToken = fDefaultTypeToken;
                }
                else if (highlighKind == HighlightKind.FIELD) {
                    returnHighlightKindToken = fDefaultFieldToken;
                }
                else if (highlighKind == HighlightKind.METHOD) {
                    returnHighlightKindToken = fDefaultMethodToken;
                }
                else if (highlighKind == HighlightKind.EVENT) {
                    returnHighlightKindToken = fDefaultEventToken;
                }
                else if (highlighKind == HighlightKind.LABEL) {
                    returnHighlightKindToken = fDefaultLabelToken;
                }

                // A semantic token covers just the first word, so the scanner steps back to its
                // end.
                if (returnHighlightKindToken != null) {
                    ((DVTBaseScanner)scanner).unreadChars(length - sbs[0].len);
                    return returnHighlightKindToken;
                }
            }
		}

		
		// Sets are checked in the order keyword, type, unit, so a word listed in more than one set
		// gets the first match.
		if (checkCandidate(fHighlightKeyWords, candidate)) {
			((DVTBaseScanner)scanner).unreadChars(length - sbs[0].len);
			return fDefaultKeyWordToken;
		}
		
		if (checkCandidate(fTypeKeyWords, candidate)) {
			((DVTBaseScanner)scanner).unreadChars(length - sbs[0].len);
			return fDefaultTypeToken;
		}
		
		if (checkCandidate(fUnitKeyWords, candidate)) {
			((DVTBaseScanner)scanner).unreadChars(length - sbs[0].len);
			return fDefaultUnitToken;
		}
		
		// With one word, its trailing whitespace was already returned, so nothing remains to
		// unread; for example, "run (" gives a method token for "run".
		if (nofWords == 1 && c == '(') {
			return fDefaultMethodToken;
		}
		
		if (nofWords == 1) {
			return fDefaultWordToken;
		}
		
		((DVTBaseScanner)scanner).unreadChars(length - sbs[0].len);
		// Several words were read but none formed a phrase, so the scanner steps back to the end
		// of the first word.
		return fDefaultWordToken;
	}
	
	private boolean checkCandidate(Set<String> keywords, final String candidate) {
		if (keywords.contains(candidate)) {
			return true;
		}
		return false;
	}
	
    /**
     * Scan state for one word: sb is the word text, len is that text plus its trailing whitespace,
     * and the two counters feed the template checks.
     */
    static class StringLengthPair {
        StringBuilder sb;
        int len;
        int nofUnderscores;
        int x_ID_xIdentifierMatches;
        
        public StringLengthPair() {
            sb = new StringBuilder();
            len = 0;
            nofUnderscores = 0;
            x_ID_xIdentifierMatches = 0;
        }
    }

    /**
     * Refreshes the position cache only for the document recorded by evaluate, and only when that
     * document has the SEMANTIC_HIGHLIGHT category; a failure is logged and leaves the previous
     * cache in place.
     */
    public void highlightChanged(IDocument document, IRfFileDef file) {
        try {
            if (fDocument == null || !fDocument.equals(document)) {
                return;
            }

            if (!fDocument.containsPositionCategory("SEMANTIC_HIGHLIGHT")) {
                return;
            }

            fPositions = fDocument.getPositions("SEMANTIC_HIGHLIGHT");
        }
        catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    /**
     * Reloads only the keyword set and the phrase table from preferences; the type and unit sets
     * and the tokens keep their values.
     */
    public void highlightReset() {
        fHighlightKeyWords = new HashSet<String>(Arrays.asList(PrefConst.getMSDLKeywords()));
        fPhrases = PrefConst.getMSDLKeyphrasesForHighlight();
    }

    private Position getPosition(int offset) {
        if (fPositions == null)
            return null;

        // Returns the cached position whose offset equals the given one, or null when there is
        // none.
        int index = Arrays.binarySearch(fPositions, new DVTPosition(offset), POSITION_COMPARATOR);

        if (index >= 0) {
            return fPositions[index];
        }

        return null;
    }

}
