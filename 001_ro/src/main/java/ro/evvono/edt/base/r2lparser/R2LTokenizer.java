/*
 * Splits source text into antlr tokens while reading backwards, either from an offset in an
 * Eclipse document or from the end of a string, so that whatever precedes a cursor can be examined
 * token by token. In document mode the constructor first scans the word at the cursor to fix the
 * end offset and to note whether '(' or '.' comes next. After that, readChar steps back one
 * character at a time, skips non-default partitions and stops at macro expansion regions.
 * nextToken wraps readNextToken, records each token in tokens and sets blockFollows from the first
 * one or two tokens. readNextToken relies on seek to undo look-back, and hands out the tokens of a
 * nested tokenizer over a macro's replacement text before reading on. All reads share one
 * position, the scanner offset or sourcePos, so each look-ahead either ends with a seek or keeps
 * what it consumed.
 */
package ro.evvono.edt.base.r2lparser;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMacroLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfUtilsCommon;

public class R2LTokenizer implements TokenStream {
    /**
     * The same document as passed in, cast so that partition content types can be queried by name.
     */
    private IDocumentExtension3 document;
    /**
     * Offset where backward reading begins: start as given, the end of the word at the cursor
     * (document mode), -1 outside the default partition, or the text length for a string
     * tokenizer; seek(-1) returns here.
     */
    private int end;
    /**
     * Null for a string tokenizer; getPosition and seek then fall back to sourcePos.
     */
    private DVTCharacterScanner scanner;
    /**
     * Word to token type; several words share one type, e.g. struct, unit, action, component,
     * agent and scenario all give TOKEN_STRUCT_KW, so a type names a kind of word rather than the
     * word.
     */
    private Map<String, Integer> keywords = new HashMap<String, Integer>();
    /**
     * Whether the first character readChar took from the document was whitespace; it is set once,
     * and stays false for a string tokenizer because readChar returns before reaching the check.
     */
    public boolean startsWithWhitespace;

    /**
     * The tokens returned so far, in reading order (the token before the cursor first).
     */
    public List<Token> tokens = new ArrayList<Token>();
    private boolean firstChar;
    /**
     * Set by computeStart when '(' follows the word at the cursor, and cleared by isKeyword when
     * "cover" is recognised; the same holds for qualifiedFollows, which '.' also sets.
     */
    private boolean callFollows;
    private boolean qualifiedFollows;
    /**
     * A non-null sourceText selects string mode, where sourcePos is decremented before every read
     * and so always indexes the last character returned.
     */
    private String sourceText;
    private int sourcePos;
    /**
     * Set to start - 1 in document mode and to the text length in string mode; the quote branch of
     * readNextToken compares a quote's position against it.
     */
    private int startOffset;
    private RfProject project;
    private RfModule module;
    /**
     * Tokenizer over a macro replacement; readNextToken returns its tokens first and drops it once
     * it yields EOF.
     */
    private R2LTokenizer pendingTokenizer;
    /**
     * True until nextToken has run once; while it is set, macros are not expanded and isKeyword
     * accepts keywords only under firstCharNotIdentPart. A string tokenizer never sets it.
     */
    private boolean atFirstToken;
    /**
     * Requests one check, on the very first character read, whose result goes into
     * firstCharNotIdentPart; only non-document mode requests it.
     */
    private boolean checkIdentStart;
    private boolean firstCharNotIdentPart;
    /**
     * Once a token longer than 20000 characters has been returned, every later nextToken call
     * returns EOF.
     */
    private boolean tokenTooLong;
    private boolean blockFollows;

    private static final char SPACE = ' ';
    private static final char SEMICOLON = ';';
    private static final char COLON = ':';
    private static final char LPAREN = '(';

    /**
     * documentMode chooses between scanning the word at the cursor (computeStart) and reading from
     * start as given; it also selects the keyword set.
     */
    public R2LTokenizer(RfProject project, RfModule module, IDocument document, int start, boolean documentMode) {

        this.document = (IDocumentExtension3) document;
        this.project = project;
        this.module = module;
        this.tokenTooLong = false;
        startOffset = start - 1;

        // computeStart replaces scanner with its own while it runs; the reading scanner is built
        // only afterwards.
        end = computeStart(document, documentMode, start);

        // Reset after computeStart, whose reads would otherwise already have set
        // startsWithWhitespace.
        firstChar = true;
        startsWithWhitespace = false;
        // When end is -1 the scanner is clamped to offset 0, where readChar and readNextToken
        // report end of input at once, so such a tokenizer yields only EOF.
        scanner = new DVTCharacterScanner(100, document, Math.max(0, end - 1), false);
        initKeywords(documentMode);
        atFirstToken = true;
        blockFollows = false;
        checkIdentStart = !documentMode;
    }

    /**
     * Reads sourceText from its end towards index 0. Because no module is set, selectReplacement
     * always returns null here, so words inside a replacement are not expanded again.
     */
    public R2LTokenizer(RfProject project, String sourceText) {
        this.sourceText = sourceText;
        this.project = project;
        end = sourceText.length();
        startOffset = end;
        sourcePos = end;
        firstChar = true;
        startsWithWhitespace = false;
        initKeywords(true);
        checkIdentStart = false;
    }

    /**
     * Only document mode knows "type"; the other mode adds import, new, package and the two
     * enclosing-unit words. The project's SLN and SDL modes each add further words, mostly mapped
     * to TOKEN_STRUCT_KW.
     */
    private void initKeywords(boolean documentMode) {
        if (documentMode) {
            keywords.put("type", R2LTokenizerTokenTypes.TOKEN_TYPE_KW);
        } else {
            keywords.put("import", R2LTokenizerTokenTypes.TOKEN_IMPORT_KW);
            keywords.put("new", R2LTokenizerTokenTypes.TOKEN_NEW_KW);
            keywords.put("package", R2LTokenizerTokenTypes.TOKEN_PACKAGE_KW);
            keywords.put("get_enclosing_unit", R2LTokenizerTokenTypes.TOKEN_ENCLOSING_UNIT_KW);
            keywords.put("try_enclosing_unit", R2LTokenizerTokenTypes.TOKEN_ENCLOSING_UNIT_KW);
        }

        keywords.put("emit", R2LTokenizerTokenTypes.TOKEN_EMIT);
        keywords.put("event", R2LTokenizerTokenTypes.TOKEN_EMIT);
        keywords.put("keeping", R2LTokenizerTokenTypes.TOKEN_KEEPING_KW);
        keywords.put("case", R2LTokenizerTokenTypes.TOKEN_CASE_KW);

        keywords.put("struct", R2LTokenizerTokenTypes.TOKEN_STRUCT_KW);
        keywords.put("unit", R2LTokenizerTokenTypes.TOKEN_STRUCT_KW);
        keywords.put("extend", R2LTokenizerTokenTypes.TOKEN_EXTEND_KW);
        keywords.put("when", R2LTokenizerTokenTypes.TOKEN_WHEN_KW);
        keywords.put("like", R2LTokenizerTokenTypes.TOKEN_LIKE_KW);
        // "cover" and "on" share TOKEN_EMIT with "emit", "event" and the '@' operator.
        keywords.put("cover", R2LTokenizerTokenTypes.TOKEN_EMIT);
        keywords.put("on", R2LTokenizerTokenTypes.TOKEN_EMIT);
        keywords.put("as_a", R2LTokenizerTokenTypes.TOKEN_AS_A_KW);

        keywords.put("cross", R2LTokenizerTokenTypes.TOKEN_CROSS_KW);
        keywords.put("item", R2LTokenizerTokenTypes.TOKEN_ITEM_KW);
        keywords.put("return", R2LTokenizerTokenTypes.TOKEN_RETURN_KW);

        keywords.put("transition", R2LTokenizerTokenTypes.TOKEN_TRANSITION_KW);

        keywords.put("#ifdef", R2LTokenizerTokenTypes.TOKEN_IFDEF_KW);
        keywords.put("#ifndef", R2LTokenizerTokenTypes.TOKEN_IFDEF_KW);

        keywords.put("using", R2LTokenizerTokenTypes.TOKEN_USING_KW);

        if (project.isInSLNMode()) {
            keywords.put("action", R2LTokenizerTokenTypes.TOKEN_STRUCT_KW);
            keywords.put("component", R2LTokenizerTokenTypes.TOKEN_STRUCT_KW);
            keywords.put("token", R2LTokenizerTokenTypes.TOKEN_TOKEN_KW);
        }

        if (project.isInSDLMode()) {
            keywords.put("agent", R2LTokenizerTokenTypes.TOKEN_STRUCT_KW);
            keywords.put("scenario", R2LTokenizerTokenTypes.TOKEN_STRUCT_KW);
        }
    }

    /**
     * @return the offset from which tokens are read backwards (or -1)
     */
    public int getEnd() {
        return end;
    }

    /**
     * True when '(' follows the word at the cursor, unless a "cover" keyword has been read since.
     */
    public boolean isCallStyle() {
        return callFollows;
    }

    public boolean isQualified() {
        return qualifiedFollows;
    }

    /**
     * @return true if the first token, or the token read after a first name, is ';' or '{'
     */
    public boolean isBlockFollowing() {
        return blockFollows;
    }

    /**
     * Returns the offset from which tokens are read.
     * 
     * @param document
     * @param documentMode
     *            - if true then we're looking for a possible call or qualifier, in the proximity
     * @param start
     *            - offset where we should start from
     * @return offset in the document (or -1 outside the default partition)
     */
    private int computeStart(IDocument document, boolean documentMode, int start) {
        // With documentMode false, start is used as is and neither flag is touched.
        try {
            if (!documentMode) {
                return start;
            }
            scanner = new DVTCharacterScanner(20, document, start, true);
            // Any content type other than the default one at the cursor disables tokenizing by
            // returning -1.
            if (!this.document.getContentType("__e_partitioning", scanner.getOffset(), false).equals(
                    "__dftl_partition_content_type")) {
                return -1;
            }
            int startPos = start;
            int maxChars = 48;
            // pos trails the reads by one, so it ends at the offset where the run of identifier
            // characters and quotes stops; that offset becomes end.
            int pos = getPosition();

            char ch = readChar();
            while ((ch != CharacterIterator.DONE) && (Character.isJavaIdentifierPart(ch) || (ch == '\''))) {
                pos = getPosition();
                ch = readChar();
            }

            // Note: getPosition() is now pointing to char after ch
            while (Character.isWhitespace(ch)) {
                ch = readChar();
                if (ch == CharacterIterator.DONE) {
                    break;
                }
            }

            // '(' marks both a call and a qualifier, '.' only a qualifier; any other character
            // leaves both flags false.
            if (ch == '(') {
                qualifiedFollows = true;
                callFollows = true;
                return pos;

            } else if (ch == '.') {
                qualifiedFollows = true;
            }
            return pos;

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        // If anything throws, the original start offset is used.
        return start;
    }

    /**
     * Skip a parenthesized expression by reading characters until a matching LPAREN.
     * 
     */
    protected void skipParenthesized() {
        // Counts ')' and '(' while reading back, and stops just after reading the first '(' with
        // no pending ')'. For "(a(b)c", read from its end: c, ')' gives 1, b, '(' gives 0, a, and
        // the next '(' at 0 stops. It also stops at offset 0 or at end of input.
        try {
            int numRPAREN = 0;
            while (getPosition() > 0) {
                char ch = readChar();
                if (ch == CharacterIterator.DONE) {
                    return;
                }
                if (ch == LPAREN) {
                    if (numRPAREN <= 0) {
                        return;
                    } else {
                        numRPAREN--;
                    }
                } else if (ch == ')') {
                    numRPAREN++;
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Read until a delimiter (any character other than identifier parts, whitespace, '\'' and ':').
     * 
     * @param newlineBarrier
     *            - if true, a newline is a delimiter too
     * @param seekLimit
     *            - whitespace and quotes are collected only above this offset
     */
    protected R2LToken readUntilDelimiter(boolean newlineBarrier, int seekLimit) {
        // Builds the whole word around end. A scanner built from end appends characters until it
        // meets a delimiter. The main scanner then reads back from end and prepends identifier
        // characters, "::" pairs and, above seekLimit, whitespace and quotes. Returns null when
        // end is negative or when either direction runs out of input first.
        char ch;
        DVTCharacterScanner scannerTmp = scanner;
        DVTStringBuilder builder = new DVTStringBuilder();

        try {
            if (end < 0) {
                return null;
            }
            // The main scanner is saved in scannerTmp and restored on every return path.
            scanner = new DVTCharacterScanner(20, (IDocument) document, end, true);
            int pos = 0;
            do {
                ch = readChar();
                if (ch == CharacterIterator.DONE) {
                    break;
                }
                // A delimiter is any character other than identifier parts, whitespace, quote and
                // ':', plus '\n' when newlineBarrier is set.
                if (!Character.isJavaIdentifierPart(ch) && !Character.isWhitespace(ch) && (ch != '\'') && (ch != ':')
                        || newlineBarrier && ch == '\n') {
                    scannerTmp.setOffset(end);
                    scanner = scannerTmp;
                    char nch = readChar();
                    if (nch == CharacterIterator.DONE) {
                        break;
                    }
                    // appendIdentChar consumes the character after a ':'; a lone ':' therefore
                    // ends the word, while "::" is kept whole.
                    while (appendIdentChar(nch, builder) || (Character.isWhitespace(nch) || (nch == '\'')) && seekLimit < getPosition()) {
                        builder.prepend(nch);
                        nch = readChar();
                        if (nch == CharacterIterator.DONE) {
                            break;
                        }
                    }
                    scanner.setOffset(end);
                    // The text is trimmed and typed INVALID_TYPE; its offset comes from
                    // findTokenEnd, which replaces the scanner yet again.
                    return new R2LToken(Token.INVALID_TYPE, builder.toString().trim(), findTokenEnd());
                } else if (Character.isJavaIdentifierPart(ch) || Character.isWhitespace(ch) || (ch == '\'') || (ch == ':')) {
                    builder.append(ch);
                } else {
                    scanner = scannerTmp;
                    return null;
                }
                pos = scanner.getOffset();
            } while (pos >= 0);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        scanner = scannerTmp;
        return null;
    }

    /**
     * Walks back from end counting characters and returns an offset derived from that count. For
     * "x;ab cd": d and c count 2, the space records spaceBegin = end - 2, then b and a are
     * counted, and ';' returns end - 2. A '(' or a single ':' returns end minus the count at once,
     * while "::" counts as two characters.
     */
    private int findTokenEnd() throws BadLocationException {
        scanner = new DVTCharacterScanner(20, (IDocument) document, end - 1, false);
        char ch;
        int endNonSpace = 0;
        int spaceBegin = -1;
        while ((ch = readChar()) != CharacterIterator.DONE) {
            switch (ch) {
            case SPACE:
                if (spaceBegin == -1) {
                    spaceBegin = end - endNonSpace;
                }
                endNonSpace++;
                break;
            case SEMICOLON:
                if (spaceBegin != -1) {
                    return spaceBegin;
                } else {
                    endNonSpace++;
                }
                break;
            case LPAREN:
                return end - endNonSpace;
            case COLON:
                ch = readChar();
                if (ch == COLON) {
                    endNonSpace += 2;
                } else {
                    return end - endNonSpace;
                }
                break;
            default:
                endNonSpace++;
                break;
            }
        }
        if (spaceBegin != -1) {
            return spaceBegin;
        }
        return end - endNonSpace;
    }

    /**
     * For ':' this reads one more character. On "::" it prepends one ':' itself and returns true,
     * so the caller prepends the second.
     */
    private boolean appendIdentChar(char ch, DVTStringBuilder builder) {
        if (ch == ':') {
            if (readChar() == ':') {
                builder.prepend(":");
                return true;
            }
            return false;
        } else {
            return Character.isJavaIdentifierPart(ch);
        }
    }

    /**
     * Returns the previous character, or CharacterIterator.DONE at either edge, inside an
     * expansion region, or on any exception.
     */
    private char readChar() {
        int trackStringPartition = 0;
        try {

            if (sourceText != null) {
                --sourcePos;
                if (sourcePos >= 0) {
                    return sourceText.charAt(sourcePos);
                }
                return CharacterIterator.DONE;
            } else {
                while (true) {
                    // check if we exceed the limit of the document
                    if ((scanner.getOffset() <= 0) || (scanner.getOffset() > ((IDocument) document).getLength())) {
                        return CharacterIterator.DONE;
                    }

                    if (document.getDocumentPartitioner("__e_partitioning") != null) {
                        // The character about to be read lies at offset - 1, so its own partition
                        // is checked.
                        String contentType = document.getContentType("__e_partitioning",
                                scanner.getOffset() - 1, false);
                        if (contentType.equals("__e_expansion")) {
                            // we are in an expansion region; return an invalid character so its characters are not
                            // taken into account
                            return CharacterIterator.DONE;
                        } else if (!contentType.equals("__dftl_partition_content_type")) {
                            // Characters of other partitions are stepped over one by one without
                            // being returned.
                            scanner.read();
                            if (contentType.equals("__e_string")) {
                                trackStringPartition = 1;
                            }
                            continue;
                        }
                    }
                    break;
                }
                // a skipped string partition is read as a single 'S'
                if (trackStringPartition != 0) {
                    return 'S';
                }
                char ch = (char) scanner.read();
                if (firstChar) {
                    startsWithWhitespace = Character.isWhitespace(ch);
                    firstChar = false;
                }

                return ch;
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return CharacterIterator.DONE;
    }

    @Override
    public Token nextToken() throws TokenStreamException {
        Token nextToken = readNextToken();

        // a ';' or '{' as the first token, or as the token read right after a first name, marks a following block
        if (atFirstToken && nextToken != null
                && ((nextToken.getType() == R2LTokenizerTokenTypes.TOKEN_SEMICOLON) || (nextToken.getType() == R2LTokenizerTokenTypes.TOKEN_LBRACE))) {
            blockFollows = true;
        } else {
            if (atFirstToken && nextToken != null && nextToken.getType() == R2LTokenizerTokenTypes.TOKEN_NAME) {
                // The peek reads one more token and then seeks back, so the next call returns that
                // token again.
                int pos = getPosition();
                try {
                    Token followingToken = readNextToken();
                    if (followingToken != null
                            && ((followingToken.getType() == R2LTokenizerTokenTypes.TOKEN_SEMICOLON) || (followingToken.getType() == R2LTokenizerTokenTypes.TOKEN_LBRACE))) {
                        blockFollows = true;
                    }
                } catch (Exception e) {
                    // ignore
                }
                seek(pos);
            }
        }
        // Cleared only after the peek, so the peek also runs without macro expansion.
        atFirstToken = false;

        if (tokenTooLong) {
            return new R2LToken(Token.EOF_TYPE, "", getPosition());
        }
        if (nextToken != null && nextToken.getText() != null && nextToken.getText().length() > 20000) {
            tokenTooLong = true;
        }
        tokens.add(nextToken);
        return nextToken;
    }

    /**
     * Produces one token per call by reading backwards. It skips whitespace, gathers matched
     * bracket, parenthesis and brace bodies into single tokens, merges "::" qualifiers and
     * quote-joined names, and turns "is a" and "is not a" into TOKEN_IS_KW. Keywords come from the
     * map, and words that are preprocessor defines are replaced by their expansion. Any exception
     * ends the stream with EOF.
     */
    private Token readNextToken() throws TokenStreamException {
        try {
            DVTStringBuilder word = new DVTStringBuilder();
            boolean colonStart = false;
            char ch;
            int bodyParenCount, bodyBraceCount, bodyBracketCount, seekStart = 0;
            String packageName = null;
            String structName = null;

            while (true) {

                // Tokens of a macro replacement come before anything else is read from this
                // tokenizer.
                if (pendingTokenizer != null) {
                    Token token = pendingTokenizer.readNextToken();
                    if (token.getType() != Token.EOF_TYPE) {
                        return token;
                    }
                    pendingTokenizer = null;
                }

                if (getPosition() == 0) {
                    return new R2LToken(Token.EOF_TYPE, "", getPosition());
                }

                ch = readChar();
                // Only the very first character read is checked; this decides whether a first word
                // may count as a keyword.
                if (checkIdentStart) {
                    checkIdentStart = false;
                    firstCharNotIdentPart = !Character.isJavaIdentifierPart(ch);
                }

                if (scanner != null && !atFirstToken) {

                    int startFrom = scanner.getOffset();

                    // startFrom + 1 is the offset just after the character that was read.
                    RfUtilsCommon.MacroRegion macroRegion = findMacroRegion((IDocument) document, startFrom + 1);
                    if (macroRegion != null) {
                        IRegion region = macroRegion.getRegion();
                        // A macro instance is recognised when its region ends exactly after this
                        // character, which is the first character met when reading backwards.
                        if (region.getOffset() + region.getLength() == startFrom + 1) {
                            String replacement = macroRegion.getUserDefineReplace();
                            if (replacement != null && replacement.length() > 0) {
                                pendingTokenizer = new R2LTokenizer(project, replacement);
                                // The scanner jumps to the region start, so the macro call's own
                                // text is skipped and its replacement is tokenized in its place.
                                if (region.getOffset() < startFrom) {
                                    scanner.setOffset(region.getOffset());
                                    continue;
                                }
                            }
                        }
                    }
                }

                if (Character.isWhitespace(ch)) {
                    continue;
                }

                if (ch == '.') // operator: '.'
                {
                    return new R2LToken(R2LTokenizerTokenTypes.TOKEN_DOT, ".", getPosition());
                } else if (ch == ';') {
                    return new R2LToken(R2LTokenizerTokenTypes.TOKEN_SEMICOLON, ";", getPosition());
                } else if (ch == '?') {
                    return new R2LToken(R2LTokenizerTokenTypes.TOKEN_QUESTION, "?", getPosition());
                }

                // Every character that is not an identifier part, ':' or quote ends up here as a
                // single-token case.
                if (!Character.isJavaIdentifierPart(ch) && ch != ':' && ch != '\'') {
                    // In SLN mode, '>' gets its own token only right after '{' or ';' (ignoring
                    // whitespace); otherwise it is an operator and the look-back is undone.
                    if (ch == '>' && project.isInSLNMode()) {
                        int lookBackStart = getPosition();
                        char prevChar;
                        do {
                            prevChar = readChar();
                        } while (prevChar != CharacterIterator.DONE && getPosition() > 0 && Character.isWhitespace(prevChar));
                        if (prevChar != '{' && prevChar != ';') {
                            seek(lookBackStart);
                            return new R2LToken(R2LTokenizerTokenTypes.TOKEN_OPERATOR, ">", getPosition());
                        }
                        return new R2LToken(R2LTokenizerTokenTypes.TOKEN_SLN_ANGLE_CLOSE, ">", getPosition());
                    }
                    if (ch == '+' && project.isInSDLMode()) {
                        int lookBackStart = getPosition();
                        char prevChar;
                        do {
                            prevChar = readChar();
                        } while (prevChar != CharacterIterator.DONE && getPosition() > 0 && Character.isWhitespace(prevChar));
                        if (prevChar != '{' && prevChar != ';') {
                            seek(lookBackStart);
                            return new R2LToken(R2LTokenizerTokenTypes.TOKEN_OPERATOR, "+", getPosition());
                        }
                        return new R2LToken(R2LTokenizerTokenTypes.TOKEN_SDL_PLUS, "+", getPosition());
                    }
                    // Collects the run of '=', '!', '<' and '>' that ends in this '=', then seeks
                    // back to undo the character that stopped it. For "x != y": '=', then '!',
                    // then the space stops the loop, giving "!=". A '<' with no '=' after it is a
                    // plain operator.
                    if (ch == '=') {
                        getPosition();
                        int opStart;
                        do {
                            word.prepend(ch);
                            opStart = getPosition();
                            ch = readChar();
                        } while (ch != CharacterIterator.DONE && getPosition() > 0
                                && (ch == '=' || ch == '!' || ch == '<' || ch == '>'));
                        seek(opStart);
                        return new R2LToken(R2LTokenizerTokenTypes.TOKEN_COMPARE_OP, word.toString(), getPosition());
                    }
                    if (ch == '@') {
                        return new R2LToken(R2LTokenizerTokenTypes.TOKEN_EMIT, "@", getPosition());
                    }
                    if (ch == ',') {
                        return new R2LToken(R2LTokenizerTokenTypes.TOKEN_COMMA, ",", getPosition());
                    }
                    // The body text runs from the matching '[' up to, but not including, the
                    // closing ']'; the count works as in the ')' case.
                    if (ch == ']') {
                        // read back to the matching '['
                        bodyBracketCount = 0;
                        boolean matched = false;
                        while (true) {
                            char bodyChar = readChar();
                            if (bodyChar != CharacterIterator.DONE) {
                                if (getPosition() == 0) {
                                    return new R2LToken(R2LTokenizerTokenTypes.TOKEN_OPERATOR, String.valueOf(bodyChar), getPosition());
                                }
                                word.prepend(bodyChar);
                                if (bodyChar == '[' && bodyBracketCount < 0) {
                                    bodyBracketCount++;
                                } else if (bodyChar == '[' && bodyBracketCount == 0) {
                                    matched = true;
                                } else if (bodyChar == ']') {
                                    bodyBracketCount--;
                                }
                                if (bodyChar != '[' || !matched) {
                                    continue;
                                }
                            }
                            return new R2LToken(R2LTokenizerTokenTypes.TOKEN_BRACKET_BODY, word.toString().toString(), getPosition());
                        }
                    }
                    // For "a(b(c))" read from its end: ch is the outer ')'; then ')' gives -1, c,
                    // '(' gives 0, b, and '(' at 0 matches. The result is "(b(c)". Reaching offset
                    // 0 returns only the last character as an operator, and end of input returns
                    // the body gathered so far.
                    if (ch == ')') {
                        // read back to the matching '('
                        bodyParenCount = 0;
                        boolean matched = false;
                        while (true) {
                            char bodyChar = readChar();
                            if (bodyChar != CharacterIterator.DONE) {
                                if (getPosition() == 0) {
                                    return new R2LToken(R2LTokenizerTokenTypes.TOKEN_OPERATOR, String.valueOf(bodyChar), getPosition());
                                }
                                word.prepend(bodyChar);
                                if (bodyChar == '(' && bodyParenCount < 0) {
                                    bodyParenCount++;
                                } else if (bodyChar == '(' && bodyParenCount == 0) {
                                    matched = true;
                                } else if (bodyChar == ')') {
                                    bodyParenCount--;
                                }
                                if (bodyChar != '(' || !matched) {
                                    continue;
                                }
                            }
                            return new R2LToken(R2LTokenizerTokenTypes.TOKEN_PAREN_BODY, word.toString().toString(), getPosition());
                        }
                    }
                    if (ch == '}') {
                        // read back to the matching '{'
                        bodyBraceCount = 0;
                        boolean matched = false;
                        while (true) {
                            char bodyChar = readChar();
                            if (bodyChar != CharacterIterator.DONE) {
                                if (getPosition() == 0) {
                                    return new R2LToken(R2LTokenizerTokenTypes.TOKEN_OPERATOR, String.valueOf(bodyChar), getPosition());
                                }
                                word.prepend(bodyChar);
                                if (bodyChar == '{' && bodyBraceCount < 0) {
                                    bodyBraceCount++;
                                } else if (bodyChar == '{' && bodyBraceCount == 0) {
                                    matched = true;
                                } else if (bodyChar == '}') {
                                    bodyBraceCount--;
                                }
                                if (bodyChar != '{' || !matched) {
                                    continue;
                                }
                            }
                            return new R2LToken(R2LTokenizerTokenTypes.TOKEN_BRACE_BODY, word.toString().toString(), getPosition());
                        }
                    }
                    // An opening bracket reached without its closing one means the reading started
                    // inside it.
                    if (ch == '(') {
                        return new R2LToken(R2LTokenizerTokenTypes.TOKEN_LPAREN, "(", getPosition());
                    }
                    if (ch == '[') {
                        return new R2LToken(R2LTokenizerTokenTypes.TOKEN_LBRACKET, "[", getPosition());
                    }
                    if (ch == '{') {
                        return new R2LToken(R2LTokenizerTokenTypes.TOKEN_LBRACE, "{", getPosition());
                    }
                    return new R2LToken(R2LTokenizerTokenTypes.TOKEN_OPERATOR, String.valueOf(ch), getPosition());
                }

                // parse an identifier: variable, struct, etc
                colonStart = (ch == ':');
                seekStart = getPosition();
                packageName = null;
                structName = null;

                if (Character.isJavaIdentifierPart(ch)) {
                    do {
                        word.prepend(ch);
                        // seekStart always holds the position before the character that stopped
                        // the word, so seek(seekStart) makes that character the next one read.
                        seekStart = getPosition();
                        ch = readChar();
                    } while ((ch != CharacterIterator.DONE) && (getPosition() >= 0) && Character.isJavaIdentifierPart(ch));
                }

                // check if this is a preprocessor define; if so, tokenize its replacement
                if (project == null || this.atFirstToken) {
                    break;
                }
                RfMacro foundMacro = project.getPreproc(word.toString().trim());
                String replacement = selectReplacement(module, foundMacro);
                if (replacement == null) {
                    break;
                }
                pendingTokenizer = new R2LTokenizer(project, replacement);
                // The stopping character is given back, so reading resumes after the replacement's
                // tokens.
                seek(seekStart);
            }

            if (ch == ':') {
                // A single ':' is given back; a word before it becomes a name, and only a bare ':'
                // becomes TOKEN_COLON_OP.
                if (readChar() != ':') // just a ':' operator
                {
                    seek(seekStart);
                    String text = word.toString();
                    if (colonStart) {
                        return new R2LToken(R2LTokenizerTokenTypes.TOKEN_COLON_OP, ":", getPosition());
                    } else {
                        return new R2LToken(R2LTokenizerTokenTypes.TOKEN_NAME, text, getPosition());
                    }
                }

                // Recurses for the qualifier. For "a::b::c" the recursion returns b with package
                // a, so c gets packageName a and structName b; for "p::c", c gets packageName p.
                Token followingToken = readNextToken();
                if (followingToken.getType() != R2LTokenizerTokenTypes.TOKEN_NAME) {
                    // context-sensitivity:
                    seek(seekStart);
                    String text = word.toString();
                    return new R2LToken(R2LTokenizerTokenTypes.TOKEN_NAME, text, getPosition());
                }
                seekStart = getPosition();

                packageName = ((R2LToken) followingToken).getPackageName();
                if (packageName != null) {
                    structName = followingToken.getText();
                } else {
                    packageName = followingToken.getText();
                }
            } else if (ch == '\'') {
                // In string mode this is never true, since sourcePos after a read is always below
                // startOffset.
                boolean quoteAfterStart = startOffset < getPosition();
                String identifier = word.toString();
                Token followingToken = readNextToken();
                // Without a name or literal before the quote, the quote is given back and the word
                // is returned alone.
                if (!(followingToken.getType() == R2LTokenizerTokenTypes.TOKEN_NAME || followingToken.getType() == R2LTokenizerTokenTypes.TOKEN_STRING_LITERAL)) {
                    seek(seekStart);
                    String text = word.toString();

                    if (isKeyword(text)) {
                        return new R2LToken(keywords.get(text), text, getPosition());
                    }
                    return new R2LToken(R2LTokenizerTokenTypes.TOKEN_NAME, text, (String) null, (String) null, getPosition());
                }
                word.prepend(ch);
                String qualifiedName = ((R2LToken) followingToken).getQualifiedName();
                // For "foo'bar" the full name becomes "foo'bar", or the qualified name of the
                // preceding literal when it has one.
                word.prepend(qualifiedName == null ? followingToken.getText() : qualifiedName);
                String fullName = word.toString();
                // The token's own text is the side before the quote when the quote lies after
                // startOffset, and otherwise the word after it.
                String name = quoteAfterStart ? followingToken.getText() : identifier;
                return new R2LToken(R2LTokenizerTokenTypes.TOKEN_STRING_LITERAL, name, getPosition(), fullName);
            }

            String text = word.toString();
            // An article after whitespace is checked against the words before it. "x is a" and "x
            // is not an" both give TOKEN_IS_KW with the article as text; in any other case the
            // position goes back to seekStart.
            if (Character.isWhitespace(ch) && (text.equals("a") || text.equals("an"))) {
                int articlePos = getPosition();
                Token followingToken = readNextToken();
                if (followingToken.getType() == R2LTokenizerTokenTypes.TOKEN_NAME && followingToken.getText().equals("is")) {
                    return new R2LToken(R2LTokenizerTokenTypes.TOKEN_IS_KW, text, articlePos);
                } else {
                    if (followingToken.getType() == R2LTokenizerTokenTypes.TOKEN_NAME && followingToken.getText().equals("not")) {
                        Token followingToken2 = readNextToken();
                        if (followingToken2.getType() == R2LTokenizerTokenTypes.TOKEN_NAME
                                && followingToken2.getText().equals("is")) {
                            return new R2LToken(R2LTokenizerTokenTypes.TOKEN_IS_KW, text, articlePos);
                        }

                    }
                    seek(seekStart);
                    String name = word.toString();
                    if (isKeyword(name)) {
                        return new R2LToken(keywords.get(name), name, getPosition());
                    } else {
                        return new R2LToken(R2LTokenizerTokenTypes.TOKEN_NAME, text, getPosition());
                    }
                }
            } else if ((ch == '#') && isKeyword("#" + text)) {
                return new R2LToken(keywords.get("#" + text), "#" + text, getPosition());
            } else {
                seek(seekStart);
                if (isKeyword(text)) {
                    return new R2LToken(keywords.get(text), text, getPosition());
                }
                return new R2LToken(R2LTokenizerTokenTypes.TOKEN_NAME, text, packageName, structName, getPosition());
            }

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return new R2LToken(Token.EOF_TYPE, "", getPosition());
    }

    @SuppressWarnings("unchecked")
    private String selectReplacement(RfModule module, RfMacro macro) {
        if (module == null || macro == null) {
            return null;
        }
        List<?> layers = macro.getLayers();
        if (layers == null)
            return null;
        String replacement = null;
        for (RfDefElement e : (List<RfDefElement>) layers) {
            if (e.getLayerModule() != null
                    && e.getLayerModule().getModuleIndex() > module.getModuleIndex()) {
                break;
            }
            replacement = ((RfMacroLayer) e).getReplacement();
        }
        return replacement;
    }

    /**
     * @return offset of current position in source
     */
    protected int getPosition() {
        return (scanner == null) ? sourcePos : scanner.getOffset();
    }

    /**
     * A first token is a keyword only if the first character read was not an identifier part. In
     * non-document mode, reading from right after "struct" gives a name, but from after "struct "
     * it gives TOKEN_STRUCT_KW. In document mode the first token is never a keyword.
     */
    private boolean isKeyword(String key) {
        if (!firstCharNotIdentPart && atFirstToken) {
            return false;
        }
        if (keywords.containsKey(key)) {
            // Recognising "cover" clears both the call and the qualifier flags.
            if ("cover".equals(key)) {
                qualifiedFollows = false;
                callFollows = false;
            }
            return true;
        }

        return false;

    }

    /**
     * 
     * Check if the offset is inside of one macro region returns the macroRegion from document's offset or null if offset not
     * inside of one macro
     * 
     * @param document
     * @param offset
     */
    public RfUtilsCommon.MacroRegion findMacroRegion(IDocument document, int offset) {

        try {
            if (module == null || document == null || offset < 0 || offset >= document.getLength()) {
                return null;
            }

            // The module is asked for layers by line number counted from 1, hence the + 1.
            int lineNumber = document.getLineOfOffset(offset) + 1;
            List<?> layersForLineNumber = module.getMacrosLayers(lineNumber);

            if (layersForLineNumber == null) {
                return null;
            }

            for (Object layerObject : layersForLineNumber) {
                RfMacroLayer layer = (RfMacroLayer) layerObject;

                // start/end offsets may be -1, so clamp them to zero
                int rfStartOffset = Math.max(0, layer.getStartOffset());
                int rfEndOffset = Math.max(0, layer.getEndOffset());

                IRegion macroRegion = new Region(rfStartOffset, rfEndOffset - rfStartOffset);

                String macroRegionText = document.get(macroRegion.getOffset(), macroRegion.getLength());

                String macroInstanceName = layer.getMacroInstanceStringLiteral();
                // A layer without an instance literal ends the search, even when later layers
                // exist.
                if (macroInstanceName == null) {
                    return null;
                }

                // Declarations span their trimmed text, while instances span a length that RfUtils
                // computes from the instance name.
                macroRegion = new Region(macroRegion.getOffset(),
                        layer.isDeclaration() ? macroRegionText.trim().length() : RfUtils.getLengthNoComments(document,
                                macroRegion.getOffset(), macroInstanceName.length()));

                int macroStartOffset = macroRegion.getOffset();
                int macroEndOffset = macroStartOffset + macroRegion.getLength();

                // Both ends are inclusive, so an offset just past the last character still
                // matches; readNextToken relies on this when it passes startFrom + 1.
                if (offset >= macroStartOffset && offset <= macroEndOffset) {
                    return new RfUtilsCommon.MacroRegion(layer.getMacro(), macroRegion, layer.getUserDefinedReplace(), layer);
                }

            }

        } catch (BadLocationException e) {
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return null;
    }

    /**
     * Position the reader at a given offset; -1 stands for the end offset.
     * 
     * @param offset
     */
    protected void seek(int offset) {
        if (offset == -1) {
            offset = end;
            sourcePos = end;
        }
        sourcePos = offset;
        while (scanner != null && scanner.getOffset() < offset) {
            scanner.unread();
        }
    }

}
