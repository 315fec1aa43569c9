/*
 * Shared base for code formatters. formatterStarts first runs the parent setup and then fills the
 * keyword sets, and the prefix, block, statement and comment-start queries read those sets. Chunks
 * are tokenized by a CFChunkTokenizer, and the text is lowercased first when the model is
 * case-insensitive. Keyword tokens are then picked out by exact lookup in the statement set.
 * Alignment checks classify single characters against whitespace, identifier characters and a
 * boundary set that subclasses can override.
 */
package ro.evvono.dvt.ui.editor.formatter.strategies;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.util.CFChunkTokenizer;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * @brief Base strategy for formatting code
 *
 */
public abstract class DVTBaseCodeFormattingStrategy extends DVTBaseFormattingStrategy {

    /**
     * Matches each character outside 7-bit ASCII, and removeNonAscii deletes every match: "café"
     * becomes "caf".
     */
    private static final Pattern NON_ASCII_PATTERN = Pattern
            .compile("[^\\p{ASCII}]");

    protected DVTBaseCodeFormattingStrategy(DVTSourceViewerConfiguration configuration, CFPreferences preferences) {
        super(configuration, preferences, 1);
    }

    @Override
    public void formatterStarts(String initialIndentationString) {
        super.formatterStarts(initialIndentationString);
        // The sets are re-initialised on every formatting run, after the parent setup; subclasses
        // override initKeywordSets to change which sets are filled.
        initKeywordSets();
    }

    /**
     * Use keywordSets to init the lists with KEYWORDS
     * 
     */
    protected void initKeywordSets() {
        keywords.initBlockKeywords();
        keywords.initStatementKeywords();
        keywords.initPrefixKeywords();
        keywords.initCommentStarts();
        keywords.initOperatorKeywords();
    }
    
    @Override
    public boolean startsWithKeywordPrefix(String strToCheck) {
        boolean isPrefix = false;
        // Leading whitespace is trimmed so that "  foo" can match the prefix "foo". The test is
        // startsWith, so any text that begins with a prefix keyword counts, even when the keyword
        // is only part of a longer word.
        strToCheck = strToCheck.trim();
        Set<String> prefixKeywords = keywords.getPrefixKeywords();
        // With no prefix set there are no prefixes, so every string is rejected.
        if (prefixKeywords == null) {
            return isPrefix;
        }
        for (String str : prefixKeywords) {
            if (str != null && strToCheck.startsWith(str)) {
                isPrefix = true;
                break;
            }
        }
        return isPrefix;
    }

    @Override
    public List<String> getSingleLineCommentStarts() {
        return keywords.getSingleLineCommentStarts();
    }
    
    @Override
    public boolean isWithoutBoundaryAlignChar(String str) {
        // Only one-character strings are looked up; null, "" or "ab" give false.
        if(str != null && str.length() == 1) {
            return DVTBaseFormattingKeywordsSet.INSTANCE.WITHOUT_BOUNDARY_ALIGN_CHARS.contains(str.charAt(0));
        }
        
        return false;
    }

    @Override
    public boolean isAlignBoundary(String strBeforeOffset, char c, boolean shiftPressed) {
        
        // Whitespace and Java identifier characters (letters, digits, '_', '$') are always
        // boundaries. Other characters count only if they are in the boundary set; a null set
        // means only the first two classes count.
        if(Character.isWhitespace(c)) {
            return true;
        }
        
        if(Character.isJavaIdentifierPart(c)) {
            return true;
        }
        
        Set<Character> boundaryAlignChars = getBoundaryAlignChars();
        
        if(boundaryAlignChars == null) {
            return false;
        }
        
        if(boundaryAlignChars.contains(c)) {
            return true;
        }
        
        return false;
    }
    /**
     * Returns the set of characters which might be used in an alignment
     */
    protected Set<Character> getBoundaryAlignChars() {
        // Subclasses override this to give their own set; returning null turns off the set check
        // in isAlignBoundary.
        return DVTBaseFormattingKeywordsSet.INSTANCE.BOUNDARY_ALIGN_CHARS;
    }
    
    @Override
    public Set<String> getBlockKeywords() {
        return keywords.getBlockKeywords();
    }

    @Override
    public Set<String> getStatementKeywords() {
        return keywords.getStatementKeywords();
    }

    @Override
    public boolean isNotTemplateStart(char c, String str) {
        // A '$' followed by text starting with "{" is read as the start of a "${" template: c='$'
        // with str="{x}" gives false, and every other pair gives true.
        if ('$' == c && str.startsWith("{")){
            return false;
        }
        return true;
    }
    
    @Override
    public String removeNonAscii(String string) {
        return DVTStringUtil.replaceAll2(NON_ASCII_PATTERN, (CharSequence) string, "");
    }

    @Override
    protected List<CFToken> tokenizeChunk(CFModel currentModel, CFChunk chunk) {
        CFChunkTokenizer tokenizer = new CFChunkTokenizer(this, chunk);
        String content = chunk.getText();
        // Lowercasing the whole chunk makes the later exact-text keyword lookups work for any
        // input case.
        if (currentModel.isCaseInsensitive()) {
            content = content.toLowerCase();
        }
        return tokenizer.tokenize(content);
    }

    @Override
    public boolean isDelimiter(char c, char peek1, char peek2) {  
        // Only these single characters are delimiters, so '<' or '.' are not; the peek characters
        // are ignored here.
        return (c == '(' || c == ')') || (c == '[' || c == ']')
                || (c == '{' || c == '}') || (c == ';') || (c == ',');
    }
    
    @Override
    public boolean isKeywordToken(CFToken token) {
        if(token == null) {
            return false;
        }
        
        String txt = token.getText();
        
        Set<String> statementKeywords = keywords.getStatementKeywords();

        if (statementKeywords == null) {
            return false;
        }
        // A token counts as a keyword only if its text is in the set (exact, case-sensitive match)
        // and isStatementToken also accepts it.
        if (statementKeywords.contains(txt) && isStatementToken(token)) {
            return true;
        }

        return false;
    }
    
    /**
     * @return whether vertical alignment is off in the named scope while outside parentheses;
     *         it is nowhere in the base language
     */
    public boolean isAlignDisabledOutsideParens(String scopeName) {
        return false;
    }

    /**
     * @return whether vertical alignment is off in the named scope; it is nowhere in the base
     *         language
     */
    public boolean isAlignDisabled(String scopeName) {
        return false;
    }

    protected abstract boolean isPrefixMatch(String str);

    /**
     * Checks whether the token text opens an 'inside' scope for this language.
     */
    public boolean isInside(String str) {
        // The comparison is case-sensitive: "inside" matches, "Inside" does not.
        return "inside".equals(str);
    }

    /**
     * Kind of the scope the token text opens: 1 for an 'inside' scope (an expression, not code),
     * 0 for a code scope.
     */
    public int getScopeType(String str) {
        return isInside(str) ? 1 : 0;
    }
}
