/*
 * Classifies each identifier-like word the editor scanner reaches and returns the token to colour
 * it with. The checks run in a fixed order: an x_..._x template identifier, a configured keyword,
 * a semantic-highlight position starting at the word, a configured type name, and finally the
 * plain word token. Semantic positions arrive through highlightChanged, which copies the
 * SEMANTIC_HIGHLIGHT positions of the document last seen by evaluate into an array that
 * getPosition binary-searches by start offset. evaluate must therefore run on a document before
 * highlightChanged accepts updates for it. highlightReset swaps the keyword set for the preference
 * list without touching types or positions.
 */
package ro.evvono.pssdt.ui.editor.rules;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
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
import ro.evvono.pssdt.ui.editor.PSSStyle;
import ro.evvono.pssdt.ui.preferences.PrefConst;

public class PSSKeyWordRule implements IRule, IHighlightListener {

    /**
     * Orders positions by start offset alone, so getPosition can search with a key holding only an
     * offset and match any position beginning there, whatever its length.
     */
    private static final Comparator<Position> POSITION_COMPARATOR = new Comparator<Position>() {
        @Override
        public int compare(final Position o1, final Position o2) {
            return o1.getOffset() - o2.getOffset();
        }
    };

    /**
     * Each of these is resolved from the style by key once, in the constructor, and evaluate
     * returns it directly; only the keyword token is asserted non-null.
     */
    private IToken fDefaultKeywordToken;
    private IToken fDefaultTemplateToken;
    private IToken fDefaultWordToken;
    private IToken fDefaultTypeToken;

    /**
     * Tokens for semantic-highlight kinds; evaluate maps each HighlightKind to one of them, while
     * the TYPE, KEYWORD and DEFAULT kinds reuse the type, keyword and default-word tokens above.
     */
    private IToken fDefaultMethodToken;
    private IToken fDefaultFieldToken;
    private IToken fDefaultPortToken;
    private IToken fDefaultOutPortToken;
    private IToken fDefaultConstantToken;
    private IToken fDefaultLabelToken;
    private IToken fDefaultArgumentToken;
    private IToken fDefaultActionHandleToken;
    private IToken fDefaultActionToken;
    private IToken fDefaultComponentToken;
    private IToken fDefaultPoolOfFlowToken;
    private IToken fDefaultShareToken;
    private IToken fDefaultLockToken;
    private IToken fDefaultVariableToken;
    private IToken fDefaultSymbolToken;
    private IToken fDefaultComponentInstanceToken;
    private IToken fDefaultEnumItemToken;
    private IToken fDefaultStaticConstToken;
    private IToken fDefaultPoolOfResourceToken;

    /**
     * This field holds the result of calling {@link IDocument#getPositions(String)} for the
     * {@code SEMANTIC_HIGHLIGHT} category or {@code null} if there are no entries for this category.
     */
    private Position[] fSHPositions;
    /**
     * The document of the most recent evaluate call; highlightChanged accepts position updates
     * only for this document.
     */
    private IDocument fDocument;

    /** Set of keywords */
    private HashSet<String> fWords = new HashSet<>();
    /**
     * Type names from the constructor; a word gets the type token only after the template, keyword
     * and semantic checks have all failed to claim it.
     */
    private HashSet<String> fTypes = new HashSet<>();
    /**
     * Reused for every word and emptied before each word is collected.
     */
    private StringBuilder fBuffer = new StringBuilder();
    /**
     * Queried on each evaluate call, so turning template or semantic highlighting on or off
     * applies to the next scan without rebuilding the rule.
     */
    private PSSStyle fStyle;

    /**
     * Shared by all instances and reset with each candidate word; the reluctant middle makes find
     * stop at the nearest closing _x, so in x_a_x_b_x it matches only x_a_x.
     */
    private static final Matcher fx_ID_xTemplatePattern = Pattern.compile("x_[a-zA-Z$][a-zA-Z0-9$_]*?_x")
            .matcher("");

    /**
     * Constructor
     *
     * @param String[]
     *            keywords
     * @param String[]
     *            types
     * @param PSSStyle
     *            style set
     * */
    public PSSKeyWordRule(String[] tokens, String[] types, PSSStyle style, int nofLines) {

        IToken keywordToken = style.getToken("highlight.keyword");
        Assert.isNotNull(keywordToken);
        // Only the keyword token and the keyword array are asserted; types is iterated below as
        // well, so it must not be null either.
        Assert.isNotNull(tokens);

        fDefaultKeywordToken = keywordToken;
        fDefaultTypeToken = style.getToken("highlight.types");
        fDefaultTemplateToken = style.getToken("highlight.template_id");
        fDefaultWordToken = style.getToken("highlight.default");

        fDefaultMethodToken = style.getToken("highlight.semantic_method");
        fDefaultFieldToken = style.getToken("highlight.semantic_field");
        fDefaultPortToken = style.getToken("highlight.semantic_port");
        fDefaultOutPortToken = style.getToken("highlight.semantic_out_port");
        fDefaultActionHandleToken = style.getToken("highlight.semantic_action_handle");
        fDefaultComponentToken = style.getToken("highlight.semantic_component");
        fDefaultActionToken = style.getToken("highlight.semantic_action");
        fDefaultPoolOfFlowToken = style.getToken("highlight.semantic_pool_of_flow");
        fDefaultShareToken = style.getToken("highlight.semantic_share");
        fDefaultLockToken = style.getToken("highlight.semantic_lock");
        fDefaultVariableToken = style.getToken("highlight.semantic_variable");
        fDefaultSymbolToken = style.getToken("highlight.semantic_symbol");
        fDefaultComponentInstanceToken = style.getToken("highlight.semantic_instances");
        fDefaultEnumItemToken = style.getToken("highlight.semantic_enum_item");
        fDefaultStaticConstToken = style.getToken("highlight.semantic_static_const");
        fDefaultPoolOfResourceToken = style.getToken("highlight.semantic_pool_of_resource");

        fDefaultConstantToken = style.getToken("highlight.semantic_constant");
        fDefaultLabelToken = style.getToken("highlight.label");
        fDefaultArgumentToken = style.getToken("highlight.semantic_argument");

        fSHPositions = null;
        fDocument = null;

        this.fStyle = style;

        // Duplicate entries collapse in the sets, and lookups are exact and case-sensitive.
        for (int i = 0; i < tokens.length; i++) {
            fWords.add(tokens[i]);
        }

        for (int i = 0; i < types.length; i++) {
            fTypes.add(types[i]);
        }
    }

    /**
     * Evaluates and returns the type of token scanned
     *
     * @param PSSCodeScanner
     *            scanner
     * @return IToken the type of token scanned
     * */
    @Override
    public IToken evaluate(ICharacterScanner scanner) {

        try {
            // Stores the time of this call in a static field, on every call, including calls that
            // return UNDEFINED.
            TestHelper.fLastTokenTime = System.currentTimeMillis();

            // Counts adjacent x_ and _x pairs, two per pair, so reaching 4 means at least two
            // pairs occurred, and only then does the regex run; e.g. x_foo_x adds 2 for its
            // leading x_ and 2 for its trailing _x.
            int x_ID_xIdentifierMatches = 0;
            boolean isXTemplateIdentifierEnabled = fStyle.isXTemplateIdentifierHighlightEnabled();

            int ch = scanner.read();
            if (ch == ICharacterScanner.EOF) {
                return Token.UNDEFINED;
            }

            // Captured on every call so highlightChanged can tell whether its document is the one
            // being scanned; until the first scan it stays null and updates are ignored.
            fDocument = ((DVTBaseScanner) scanner).getDocument();

            // Only a character that can start a Java identifier begins a word; anything else is
            // pushed back below so the next rule starts at the same character.
            if (Character.isJavaIdentifierStart(ch)) {
                fBuffer.delete(0, fBuffer.length());

                int prev = 0;
                do {
                    fBuffer.append((char) ch);

                    // analyze 'x_%Id%_x'
                    if (isXTemplateIdentifierEnabled) {
                        if ((char) ch == '_' && (char) prev == 'x') {
                            x_ID_xIdentifierMatches += 2;
                        }
                        if ((char) ch == 'x' && (char) prev == '_') {
                            x_ID_xIdentifierMatches += 2;
                        }
                    }

                    prev = ch;
                    ch = scanner.read();
                } while (ch != ICharacterScanner.EOF && Character.isJavaIdentifierPart(ch));

                // The loop always reads one character past the word, or EOF, so a single unread
                // leaves the scanner right after the word.
                scanner.unread();

                String text = fBuffer.toString();

                if (x_ID_xIdentifierMatches >= 4) {
                    Matcher matcher = fx_ID_xTemplatePattern.reset(text);
                    if (matcher.find()) {
                        // A template at the start of the word keeps only the template and pushes
                        // back what follows it. A template found later pushes back everything from
                        // its start and returns the prefix as a plain word, so the next call
                        // begins at the template; e.g. in ax_b_x the match starts at 1, so 5
                        // characters are unread and only a is returned.
                        if (matcher.start() == 0) {
                            ((DVTBaseScanner) scanner).unreadChars(text.length() - matcher.end());
                            return fDefaultTemplateToken;
                        } else {
                            ((DVTBaseScanner) scanner).unreadChars(text.length() - matcher.start());
                            return fDefaultWordToken;
                        }
                    }
                }

                // Keywords win over semantic highlighting and type names, even when a semantic
                // position starts at the same offset.
                if (fWords.contains(text)) {
                    return fDefaultKeywordToken;
                }

                // retrieve offset after reading
                int offset = ((DVTBaseScanner) scanner).getOffset() - 1;
                // retrieve the matched word offset
                int openOffset = offset - text.length() + 1;

                // openOffset is the word's first character, given that offset is its last: a
                // 3-letter word ending at 12 starts at 12 - 3 + 1 = 10, and that start is what
                // getPosition searches for.
                boolean isSemanticHighlightEnabled = fStyle.isSemanticHighlightEnabled();
                if (isSemanticHighlightEnabled) {
                    // Only a position whose offset equals the word's start is found; a word lying
                    // inside a longer position but not at its start falls through to the type and
                    // default checks.
                    SemanticHighlightPosition highlightPosition = (SemanticHighlightPosition) getPosition(openOffset);

                    if (highlightPosition != null) {

                        HighlightKind highlighKind = highlightPosition.getKind();

                        if (highlighKind == HighlightKind.METHOD) {
                            return fDefaultMethodToken;

                        } else if (highlighKind == HighlightKind.PORT) {
                            return fDefaultPortToken;

                        } else if (highlighKind == HighlightKind.OUT_PORT) {
                            return fDefaultOutPortToken;

                        } else if (highlighKind == HighlightKind.ACTION_HANDLE) {
                            return fDefaultActionHandleToken;

                        } else if (highlighKind == HighlightKind.ACTION) {
                            return fDefaultActionToken;

                        } else if (highlighKind == HighlightKind.COMPONENT) {
                            return fDefaultComponentToken;

                        } else if (highlighKind == HighlightKind.TYPE) {
                            return fDefaultTypeToken;

                        } else if (highlighKind == HighlightKind.FIELD) {
                            return fDefaultFieldToken;

                        } else if (highlighKind == HighlightKind.POOL_OF_FLOW) {
                            return fDefaultPoolOfFlowToken;

                        } else if (highlighKind == HighlightKind.POOL_OF_RESOURCE) {
                            return fDefaultPoolOfResourceToken;

                        } else if (highlighKind == HighlightKind.SHARE) {
                            return fDefaultShareToken;

                        } else if (highlighKind == HighlightKind.LOCK) {
                            return fDefaultLockToken;

                        } else if (highlighKind == HighlightKind.CONSTANT) {
                            return fDefaultConstantToken;

                        } else if (highlighKind == HighlightKind.LABEL) {
                            return fDefaultLabelToken;

                        } else if (highlighKind == HighlightKind.ARGUMENT) {
                            return fDefaultArgumentToken;

                        } else if (highlighKind == HighlightKind.KEYWORD) {
                            return fDefaultKeywordToken;

                        } else if (highlighKind == HighlightKind.VARIABLE) {
                            return fDefaultVariableToken;
                        } else if (highlighKind == HighlightKind.SYMBOL) {
                            return fDefaultSymbolToken;

                        } else if (highlighKind == HighlightKind.PSS_COMPONENT_INSTANCE) {
                            return fDefaultComponentInstanceToken;
                        } else if (highlighKind == HighlightKind.DEFAULT) {
                            return fDefaultWordToken;
                        } else if (highlighKind == HighlightKind.PSS_ENUM_ITEMS) {
                            return fDefaultEnumItemToken;
                        } else if (highlighKind == HighlightKind.STATIC_CONST) {
                            return fDefaultStaticConstToken;
                        }

                        // A kind with no branch above yields Token.UNDEFINED rather than the type
                        // or default token.
                        return Token.UNDEFINED;
                    }
                }

                // Reached when semantic highlighting is off, when no position starts at the word,
                // or when no positions have been received yet.
                if (fTypes.contains(text)) {
                    return fDefaultTypeToken;
                }

                return fDefaultWordToken;
            }

            // unread is a must!
            scanner.unread();
            return Token.UNDEFINED;
        } catch (Exception e) {
            return Token.UNDEFINED;
        }

    }

    /**
     * Update the positions
     *
     * @param Document
     *            document
     * @param file
     *            IRfFileDef
     *
     * */
    @Override
    public void highlightChanged(IDocument document, IRfFileDef file) {

        try {
            // Ignores updates before the first evaluate call, updates for any other document, and
            // updates where the category is absent; in each case the previous positions are kept.
            if (fDocument == null) {
                return;
            } else if (!fDocument.equals(document)) {
                return;
            } else if (!fDocument.containsPositionCategory("SEMANTIC_HIGHLIGHT")) {
                return;
            }
            // Replaces the array wholesale; getPosition's binary search relies on this array being
            // ordered by offset.
            fSHPositions = fDocument.getPositions("SEMANTIC_HIGHLIGHT");
        } catch (Exception e) {
            // Errors are logged and the previously stored positions stay in use.
            DVTLogger.INSTANCE.logError(e);
        }

    }

    /**
     * Reloads the keywords from the preferences.
     */
    public void highlightReset() {
        // Only keywords are reloaded; type names and semantic positions stay as they were, and the
        // new set applies from the next evaluate call.
        String[] keywords = PrefConst.getPSSKeywords();

        fWords.clear();
        for (int i = 0; i < keywords.length; i++) {
            fWords.add(keywords[i]);
        }
    }

    /**
     * Returns the semantic highlight position starting at the given offset
     *
     * @param int
     *            offset
     * @return Position or null if there is none
     * */
    private Position getPosition(int offset) {
        // Null until highlightChanged has stored positions, so semantic lookups miss until then.
        if (fSHPositions == null) {
            return null;
        }

        // The key is a DVTPosition built from the offset alone; if several positions share that
        // offset, Arrays.binarySearch may return any of them.
        int index = Arrays.binarySearch(fSHPositions, new DVTPosition(offset), POSITION_COMPARATOR);
        if (index >= 0) {
            return fSHPositions[index];
        }

        // A negative index from binarySearch means no position starts exactly at offset.
        return null;
    }

}
