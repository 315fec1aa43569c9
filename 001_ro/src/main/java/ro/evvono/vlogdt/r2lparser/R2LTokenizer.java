/*
 * Produces tokens for an ANTLR parser by reading a document backwards from a start offset, so the
 * first token returned is the one nearest that offset. nextToken calls scanToken, which pulls
 * characters through readChar and skips text outside code partitions, and it rewinds with
 * savePosition and restorePosition when it reads past a token's edge. A macro call found during
 * scanning is expanded and handed to a child tokenizer over the expanded text; the parent forwards
 * requests to the child until the child reaches offset 0 and detaches itself. markStart and
 * clearMark limit how far scanning may travel before reads report the end.
 */
package ro.evvono.vlogdt.r2lparser;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.macroexpansion.MacroExpander;
import ro.evvono.vlogdt.ui.macroexpansion.MacroScanner;

/**
 * Token stream that scans a document from right to left, starting at a given
 * offset.<br/>
 * Macros met on the way are expanded and tokenized by nested tokenizers.
 */
public class R2LTokenizer implements TokenStream {

    /**
     * Once a returned token is longer than this, tooLong is set and every later nextToken call
     * returns the empty end token; the same limit caps the argument text gathered after a ')'.
     */
    private static final int MAX_TOKEN_LENGTH = 20000;
    // the scanning thread yields after each time slice
    private static final int TIME_SLICE_MS = 2000;
    private static final int MAX_SCAN_DISTANCE = 2500;
    /**
     * True until the first token is returned and set again whenever restorePosition lands on
     * endOffset; while it is true, whitespace before an identifier makes that identifier a
     * type-126 token, and macro names are not expanded.
     */
    private boolean atStatementStart = true;
    private IDocumentExtension3 document;
    /**
     * Offset where the backward scan starts; a negative value means findStartOffset rejected the
     * start, the constructor returns early and nextToken only returns the empty end token.
     */
    private int endOffset;
    private DVTCharacterScanner scanner;
    /**
     * These follows flags are set only by findStartOffset, and only when the tokenizer is built
     * with inMacro true; they describe the text right after the start identifier.
     */
    private boolean colonFollows;
    private boolean parenFollows;
    private boolean doubleColonFollows;
    private boolean inMacro;
    private int markOffset; // if >= 0, the token read must fit the window,
                            // otherwise the tokenizer returns EOF
    private Map<String, Integer> keywordTypes = new HashMap<String, Integer>();

    // these fields are required for tokenizing issues inside nested macros &
    // expanded text
    private boolean inExpansion;
    private RfProject project;
    private String expandedText = "";

    // the tokenizer recursively creates instances in order to resolve nested
    // macros
    private R2LTokenizer expandedTokenizer;
    /**
     * Set on a child built for a macro expansion; the child's saved positions also carry the
     * parent's offset, and readChar hands control back to the parent at offset 0.
     */
    private R2LTokenizer parentTokenizer;

    private ParserPath path;
    /**
     * Passed unchanged to MacroExpander.expand and to every child tokenizer.
     */
    private int expansionDepth;
    private MacroScanner macroScanner;
    // current scope where this tokenizer is running
    private IRfScope scope;

    /**
     * Set once a too-long token has been returned; from then on nextToken gives only the empty end
     * token.
     */
    private boolean tooLong;
    private boolean identifierFollows;
    private boolean hashFollows;

    public DVTCharacterScanner getScanner() {
        return scanner;
    }

    /**
     * inMacro decides whether findStartOffset inspects the text after scanFromHere; the keyword
     * table is filled on every construction, including each child made for a macro expansion.
     */
    public R2LTokenizer(IRfScope scope, RfProject project,
            ParserPath path, IDocument document, int scanFromHere,
            int expansionDepth, boolean inMacro) {
        this.document = (IDocumentExtension3) document;
        this.scope = scope;
        this.path = path;
        this.expansionDepth = expansionDepth;
        this.project = project;
        this.inMacro = inMacro;
        tooLong = false;

        markOffset = -1;

        // findStartOffset may assign scanner and set the follows flags; the scanner it builds is
        // replaced just below.
        endOffset = findStartOffset(document, inMacro, scanFromHere);

        if (endOffset < 0) { // parsing region does not start in code => give up
            return;
        }

        // Scanning starts at endOffset - 1, clamped to 0 so a start offset of 0 does not give a
        // negative position.
        scanner = new DVTCharacterScanner(100, document, Math.max(0,
                endOffset - 1), false);

        // Maps keyword and directive text to parser token types; keywords that share a number,
        // such as function and task, are reported the same way. Lookups are exact, so directives
        // are stored with their backtick.
        keywordTypes.put("event", 105);
        keywordTypes.put("class", 111);
        keywordTypes.put("extends", 112);
        keywordTypes.put("function", 116);
        keywordTypes.put("task", 116);
        keywordTypes.put("bind", 118);
        keywordTypes.put("import", 119);
        keywordTypes.put("export", 119);
        keywordTypes.put("inside", 121);
        keywordTypes.put("coverpoint", 123);
        keywordTypes.put("cross", 124);

        keywordTypes.put("`include", 114);
        keywordTypes.put("`ifdef", 115);
        keywordTypes.put("`ifndef", 115);
        keywordTypes.put("`elsif", 115);
        keywordTypes.put("`define", 115);
        keywordTypes.put("`undef", 115);

        keywordTypes.put("protected", 131);

        keywordTypes.put("static", 131);
        keywordTypes.put("local", 131);
        keywordTypes.put("virtual", 132);

        keywordTypes.put("typedef", 137);
        keywordTypes.put("return", 142);

        keywordTypes.put("module", 130);
        keywordTypes.put("interface", 130);
        keywordTypes.put("program", 130);
        keywordTypes.put("package", 130);
        keywordTypes.put("checker", 130);
        keywordTypes.put("clocking", 130);
        keywordTypes.put("covergroup", 130);

        keywordTypes.put("primitive", 130);
        keywordTypes.put("property", 130);
        keywordTypes.put("sequence", 130);
        keywordTypes.put("endfunction", 129);
        keywordTypes.put("endtask", 129);
        keywordTypes.put("endclass", 129);
        keywordTypes.put("endmodule", 129);
        keywordTypes.put("endinterface", 129);
        keywordTypes.put("endprogram", 129);
        keywordTypes.put("endpackage", 129);
        keywordTypes.put("endchecker", 129);
        keywordTypes.put("endclocking", 129);
        keywordTypes.put("endgroup", 129);

        keywordTypes.put("endprimitive", 129);
        keywordTypes.put("endproperty", 129);
        keywordTypes.put("endsequence", 129);
        keywordTypes.put("begin", 139);
        keywordTypes.put("end", 140);
        keywordTypes.put("library", 138);
        keywordTypes.put("design", 138);
        keywordTypes.put("liblist", 138);

        keywordTypes.put("always", 141);
        keywordTypes.put("always_ff", 141);
        keywordTypes.put("constraint", 143);
        macroScanner = new MacroScanner();

    }

    public ParserPath getPath() {
        return path;
    }

    public boolean isParenFollows() {
        return parenFollows;
    }

    public boolean isDoubleColonFollows() {
        return doubleColonFollows;
    }

    public boolean isColonFollows() {
        return colonFollows;
    }

    public boolean isIdentifierFollows() {
        return identifierFollows;
    }

    public boolean isHashFollows() {
        return hashFollows;
    }

    /**
     * When scanning inside a macro, analyzes the text that follows the
     * identifier at scanFromHere and sets {@link #parenFollows},
     * {@link #colonFollows}, {@link #doubleColonFollows},
     * {@link #identifierFollows} and {@link #hashFollows} accordingly.
     * 
     * @param input
     * @param isMacro
     * @param scanFromHere
     * @return the offset where scanning starts, or -1 if the region does not
     *         start in code or in an escaped identifier
     */
    private int findStartOffset(IDocument input, boolean isMacro,
            int scanFromHere) {
        try {
            // the analysis occurs only for macros
            if (!isMacro) {
                return scanFromHere;
            }

            boolean isEscapedId = false;
            // Assigning the field lets readChar below read from this scanner, because readChar
            // always reads through the scanner field.
            scanner = new DVTCharacterScanner(100, input, scanFromHere, true);

            // Without a partitioner the content checks are skipped and the start is treated as
            // code.
            if (document.getDocumentPartitioner("__vlog_partitioning") != null) {
                String tokenCategory = document.getContentType(
                        "__vlog_partitioning", scanner.getOffset(), false);

                // Inside an escaped identifier the start moves to the end of its partition, and
                // the identifier loop below is skipped.
                if (tokenCategory.equals("__vlog_escaped_id")) {
                    isEscapedId = true;
                    ITypedRegion region = document.getPartition(
                            "__vlog_partitioning", scanner.getOffset(), false);
                    if (region != null) {
                        scanFromHere = region.getOffset() + region.getLength();
                    }
                } else if (!tokenCategory
                        .equals("__dftl_partition_content_type")) {
                    // A start that is not in default code is tested again one character earlier;
                    // if that character is neither code nor part of an escaped identifier, -1
                    // rejects the start.
                    scanner = new DVTCharacterScanner(100, input,
                            scanFromHere - 1, true);
                    tokenCategory = document.getContentType(
                            "__vlog_partitioning", scanner.getOffset(), false);
                    if (!tokenCategory
                            .equals("__dftl_partition_content_type") 
                            && !(tokenCategory.equals("__vlog_escaped_id"))) {
                        return -1;
                    }
                }
            }

            char ch = '0';
            // position[0] keeps the offset saved before the last read, so after the loop it marks
            // the boundary between the identifier and the character that ended the loop, not a
            // point past that character.
            int[] position = { scanFromHere, -1 };

            while (!isEscapedId) {
                position = savePosition();
                ch = readChar();

                if (!Character.isJavaIdentifierPart(ch)) {
                    break;
                }
            }

            while (Character.isWhitespace(ch) && ch != '\uffff') {
                ch = readChar();
            }

            // Only one branch applies. For an escaped identifier ch is still '0', which matches no
            // branch, so no flag is set; two ':' in a row after the identifier set both
            // colonFollows and doubleColonFollows.
            if (ch == '(') {
                parenFollows = true;
                doubleColonFollows = false;
                colonFollows = false;
            } else if (ch == ':') {
                colonFollows = true;
                if ((ch = readChar()) == ':') {
                    doubleColonFollows = true;
                }
            } else if (Character.isJavaIdentifierStart(ch)) {
                identifierFollows = true;
            } else if (ch == '#') {
                hashFollows = true;
            }

            return position[0];
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }

        return scanFromHere;
    }

    public char readChar() {
        try {
            // A child that has used up its expanded text detaches from its parent and continues in
            // the parent's document, so callers see one continuous stream.
            if (scanner.getOffset() == 0 && parentTokenizer != null) {
                parentTokenizer.expandedTokenizer = null;
                return parentTokenizer.readChar();
            }

            // While a child exists, every read is served from the expanded text.
            if (expandedTokenizer != null) {
                return expandedTokenizer.readChar();
            }

            // Characters whose partition is neither default code nor an escaped identifier are
            // consumed without being returned.
            while (scanner.getOffset() > 0
                    && scanner.getOffset() <= ((IDocument) document).getLength()) {
                if (document
                        .getDocumentPartitioner("__vlog_partitioning") != null) {
                    String tokenCategory = document.getContentType(
                            "__vlog_partitioning", scanner.getOffset() - 1,
                            false);

                    if (!tokenCategory
                            .equals("__dftl_partition_content_type")
                            && !tokenCategory
                                    .equals("__vlog_escaped_id")) {
                        scanner.read();
                        continue;
                    }
                }

                char ret = (char) scanner.read();
                if (markOffset >= 0
                        && markOffset - scanner.getOffset() > MAX_SCAN_DISTANCE) {
                    ret = '\uffff';
                }
                return ret;
            }

            return '\uffff';
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }

        return '\uffff';
    }

    @Override
    public Token nextToken() throws TokenStreamException {
        // A rejected start offset yields the empty end token on every call.
        if (endOffset < 0) {
            return new R2LToken(-1, 1, "");
        }
        // when an expanded tokenizer is present the request is redirected to
        // that tokenizer
        // if the token gets prematurely EOF, then the expanded tokenizer is
        // destroyed
        if (expandedTokenizer != null) {
            // The child may hold a child of its own, so the request passes down the whole chain.
            Token token = expandedTokenizer.nextToken();
            return token;
        }

        Token token = scanToken();
        // Cleared after the first token, so later tokens do not count as a statement start unless
        // restorePosition returns to endOffset.
        atStatementStart = false;

        // tooLong is tested before it is set, so the first over-long token is still returned and
        // only later calls get the end token; for example, a 20001-character token is returned and
        // the next call yields R2LToken(-1, 1, "").
        if (tooLong) {
            return new R2LToken(-1, 1, "");
        }

        if (token.getText() != null && token.getText().length() > MAX_TOKEN_LENGTH) {
            tooLong = true;
        }

        return token;
    }

    /**
     * Scans the next token, moving from right to left.
     */
    private Token scanToken() {
        // Each path rewinds so that the character read past a token's left edge is read again by
        // the next call, and token text is built with prepend so it reads in normal order.
        try {
            boolean atMacroStart = false;
            boolean topLevelIdentifier = false;
            char ch;

            DVTStringBuilder str = new DVTStringBuilder();
            // Long scans call Thread.yield each time TIME_SLICE_MS has passed, and the same check
            // repeats in the loops below.
            long startTime = System.currentTimeMillis();
            do {
                long curTime0 = System.currentTimeMillis();
                if ((curTime0 - startTime) > TIME_SLICE_MS) {
                    startTime = curTime0;
                    Thread.yield();
                }
                ch = readChar();
                if (ch == '\uffff') {
                    return new R2LToken(scanner.getOffset(), 1, "EOF");
                }

                // At a statement start, whitespace followed by an identifier character marks the
                // token as top level, which is reported as type 126 instead of 103.
                if (atStatementStart && Character.isWhitespace(ch)) {
                    atMacroStart = true;
                }
                
                if (atMacroStart && Character.isJavaIdentifierPart(ch)) {
                	topLevelIdentifier = true;
                }
            } while (Character.isWhitespace(ch));

            DVTStringBuilder macroParenStr = null;
            boolean isEscapedId = false;
            boolean isId = false;
            int tmp[] = savePosition();
            try {
                if (document
                        .getDocumentPartitioner("__vlog_partitioning") != null) {
                    // Characters are gathered while the next one lies in an escaped-identifier
                    // partition; the loop peeks one character ahead and stops, undoing the peek,
                    // when that character is whitespace. A failure here leaves the token to be
                    // scanned as a regular one.
                    while (tmp[0] > 0) {
                        String tokenCategory = document.getContentType(
                                "__vlog_partitioning", tmp[0] - 1,
                                false);
                        if (tokenCategory != null
                                && tokenCategory.equals("__vlog_escaped_id")) {
                            long curTime = System.currentTimeMillis();
                            if ((curTime - startTime) > TIME_SLICE_MS) {
                                startTime = curTime;
                                Thread.yield();
                            }
                            if (Character.isWhitespace(readChar())) {
                                restorePosition(tmp);
                                break;
                            }
                            restorePosition(tmp);
                            isEscapedId = true;
                            topLevelIdentifier = false;
                            str.prepend(ch);
                            ch = readChar();
                            tmp = savePosition();
                        } else {
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                // ignored: the token is scanned as a regular one
            }

            // Escaped identifiers skip the punctuation and identifier branches, and ch moves on to
            // the following character for the checks further down.
            if (isEscapedId) {
                ch = readChar();
            } else {
                if (ch == '.') {
                    return new R2LToken(scanner.getOffset(), 101, ".");
                }
                else if (ch == '{') {
                    return new R2LToken(scanner.getOffset(), 120, "{");
                }
                else if (ch == '?') {
                    return new R2LToken(scanner.getOffset(), 125, "?");
                }
                else if (ch == '\'') {
                    return new R2LToken(scanner.getOffset(), 128, "`");

                } else if (ch == ':') {
                    // A single ':' undoes the extra read so that character is scanned again; two
                    // in a row give '::'.
                    int temp[] = savePosition();
                    ch = readChar();
                    if (ch != ':') {
                        restorePosition(temp);
                        return new R2LToken(scanner.getOffset(), 102, ":");
                    }

                    return new R2LToken(scanner.getOffset(), 117, "::");
                } else if (ch == '`') {
                    // A backtick reached here, with no name after it, returns type 113 with empty
                    // text.
                    return new R2LToken(scanner.getOffset(), 113, "");
                } else if (ch == ')') {

                    // A ')' may close the argument list of a macro call, so the loop walks left to
                    // the matching '(' collecting the text in macroParenStr and then checks for a
                    // backtick-prefixed name. For example, for `m(a, (b)) it collects "(a, (b))"
                    // and stops at the backtick.
                    boolean doubleQuotesOpened = false;
                    boolean foundEscapedIdentifier = false;
                    int parCount = 0;
                    tmp = savePosition();
                    int closingParPosition[] = null;
                    macroParenStr = new DVTStringBuilder();
                    parCount++;
                    macroParenStr.prepend(ch);
                    while (true) {
                        ch = readChar();
                        long curTime = System.currentTimeMillis();
                        if ((curTime - startTime) > TIME_SLICE_MS) {
                            startTime = curTime;
                            Thread.yield();
                        }
                        // parCount counts unmatched ')' characters and reaches 0 at the '(' that
                        // matches the first one; that position is saved so the name can be scanned
                        // again from there.
                        if (ch == ')') {
                            parCount++;
                        } else if (ch == '(' && parCount <= 0) {
                            restorePosition(tmp);
                            break;
                        } else if (ch == '(') {
                            parCount--;
                            if (parCount == 0) {
                                closingParPosition = savePosition();
                                macroParenStr.prepend(ch);
                            }
                        } else if (Character.isWhitespace(ch) && parCount == 0
                                && !doubleQuotesOpened) {
                            // Whitespace between the '(' and the name is accepted only if an
                            // identifier character comes before it in the text; anything else
                            // means this is not a macro call.
                            do {
                                ch = readChar();
                                long curTime1 = System.currentTimeMillis();
                                if ((curTime1 - startTime) > TIME_SLICE_MS) {
                                    startTime = curTime1;
                                    Thread.yield();
                                }
                            } while (Character.isWhitespace(ch));

                            if (!Character.isJavaIdentifierPart(ch)) {
                                restorePosition(tmp);
                                break;
                            }

                        } else if (parCount == 0 && ch == '`') {
                            foundEscapedIdentifier = true;
                            break;
                        } else {
                            // At level 0 only identifier characters may come before the backtick,
                            // and doubleQuotesOpened is set at the first one, so later whitespace
                            // ends the search; any other character rewinds and ends the search.
                            if (Character.isJavaIdentifierPart(ch)) {
                                if (parCount == 0) {
                                    doubleQuotesOpened = true;
                                }
                            } else if (parCount == 0) {
                                restorePosition(tmp);
                                break;
                            }
                        }

                        if (parCount > 0) {
                            macroParenStr.prepend(ch);
                        }

                        // Collection also stops once the text reaches MAX_TOKEN_LENGTH characters;
                        // without a backtick found by then, a plain ')' is returned.
                        if (parCount < 0 || macroParenStr.getCharCount() >= MAX_TOKEN_LENGTH) {
                            break;
                        }

                    }

                    // Only a backtick found after a matched '(' continues as a macro call: the
                    // scan restarts just left of '(' and reads the last character of the name.
                    // Otherwise the position after ')' is restored and ')' is returned alone.
                    if (foundEscapedIdentifier && closingParPosition != null) {
                        restorePosition(closingParPosition);
                        atStatementStart = false;
                        ch = readChar();
                        long curTime2 = System.currentTimeMillis();
                        if ((curTime2 - startTime) > TIME_SLICE_MS) {
                            startTime = curTime2;
                            Thread.yield();
                        }
                    } else {
                        restorePosition(tmp);
                        return new R2LToken(scanner.getOffset(), 135, ")");
                    }

                }

                // Identifier characters are gathered leftwards, and tmp follows the last one so
                // the stop character can be read again. A quote directly left of the word pulls in
                // digits and underscores, so 8'hff is read as one token.
                if (Character.isJavaIdentifierPart(ch)) {
                    isId = true;
                    tmp = savePosition();
                    do {
                        str.prepend(ch);
                        tmp = savePosition();
                        ch = readChar();
                        long curTime3 = System.currentTimeMillis();
                        if ((curTime3 - startTime) > TIME_SLICE_MS) {
                            startTime = curTime3;
                            Thread.yield();
                        }
                    } while (Character.isJavaIdentifierPart(ch));

                    if (ch == '\'') {
                        do {
                            str.prepend(ch);
                            tmp = savePosition();
                            ch = readChar();
                            long curTime4 = System.currentTimeMillis();
                            if ((curTime4 - startTime) > TIME_SLICE_MS) {
                                startTime = curTime4;
                                Thread.yield();
                            }
                        } while (Character.isDigit(ch) || ch == '_');
                    }
                }
            }

            if (!isId && !isEscapedId) {
                // Runs of '=', '!' and '<' form one operator token; reading right to left, "!="
                // yields '=' and then '!', and the read past it is undone.
                if (ch == '=') {
                    int temp[] = savePosition();
                    do {
                        str.prepend(ch);
                        temp = savePosition();
                        ch = readChar();
                    } while (ch == '=' || ch == '!' || ch == '<');
                    restorePosition(temp);
                    return new R2LToken(scanner.getOffset(), 104,
                            str.toString());
                } else if (ch == ';') {
                    return new R2LToken(scanner.getOffset(), 134, ";");
                } else if (ch == '@') {
                    return new R2LToken(scanner.getOffset(), 122, "@");
                } else if (ch == '*') {
                    return new R2LToken(scanner.getOffset(), 127, "*");
                } else if (ch == '>') {
                    // A '>' preceded by '-' becomes "->"; otherwise the read is undone and '>'
                    // falls through to the operator loop below.
                    int temp[] = savePosition();
                    if (readChar() == '-') {
                        return new R2LToken(scanner.getOffset(), 122, "->");
                    }

                    restorePosition(temp);

                } else if (ch == '#') {
                	return new R2LToken(scanner.getOffset(), 109,
                			"#");
                }
                else if (ch == ',') {
                	return new R2LToken(scanner.getOffset(), 108,
                			",");
                }
                else if (ch == ']') {

                    // Brackets are gathered up to the '[' that matches the first ']', and nested
                    // pairs push level below zero and back. For a[b[1]] read from the right, level
                    // is -1 after the second ']', 0 at the inner '[', and the scan stops at the
                    // outer '[', returning "[b[1]]".
                    boolean countParseLevel = false;
                    int level = 0;
                    do {
                        str.prepend(ch);

                        ch = readChar();
                        // Reaching offset 0 before the '[' ends the stream instead of returning a
                        // partial bracket.
                        if (savePosition()[0] == 0 && ch == '\uffff') {
                            return new R2LToken(scanner.getOffset(), 1, "EOF");
                        }

                        if (ch == '[' && level < 0) {
                            level++;
                        } else if (ch == '[' && level == 0) {
                            countParseLevel = true;
                        } else if (ch == ']') {
                            level--;
                        }
                        long curTime5 = System.currentTimeMillis();
                        if ((curTime5 - startTime) > TIME_SLICE_MS) {
                            startTime = curTime5;
                            Thread.yield();
                        }

                    } while (ch != '[' || !countParseLevel);

                    str.prepend(ch);
                    return new R2LToken(scanner.getOffset(), 106,
                            str.toString());
                }
                else if (ch == '(') {
                    return new R2LToken(scanner.getOffset(), 110, 
                    		"(");
                }
                else if (ch == '}') {
                    return new R2LToken(scanner.getOffset(), 136, "}");
                } else if (savePosition()[0] == 0 && ch == '\uffff') {
                    return new R2LToken(scanner.getOffset(), 1,
                            "EOF");
                }

                // Operator characters absorb any '=', '!', '&', '|' or '^' to their left, so "a ||
                // b" gives the token "||".
                if (ch == '<' || ch == '>' || ch == '+' || ch == '-'
                        || ch == '/' || ch == '*' || ch == '&' || ch == '|'
                        || ch == '^') {
                    int temp[] = savePosition();

                    do {
                        str.prepend(ch);

                        temp = savePosition();
                        ch = readChar();
                    } while (ch == '=' || ch == '!' || ch == '&' || ch == '|'
                            || ch == '^');

                    restorePosition(temp);
                    return new R2LToken(scanner.getOffset(), 104, str
                                    .toString());
                }

                // Any other single character becomes a type-100 token.
                return new R2LToken(scanner.getOffset(), 100, String.valueOf(ch));
            }

            // Whitespace left of an identifier is skipped, so the directive and macro checks see
            // the character before it.
            if (Character.isWhitespace(ch)) {
                do {
                    ch = readChar();
                    long curTime4 = System.currentTimeMillis();
                    if ((curTime4 - startTime) > TIME_SLICE_MS) {
                        startTime = curTime4;
                        Thread.yield();
                    }
                } while (Character.isWhitespace(ch));
            }

            // Except for the token at a statement start, an identifier that follows `ifdef,
            // `ifndef or `elsif, with whitespace allowed between, is dropped together with the
            // directive and the next token is returned instead; for any other preceding word the
            // lookahead is undone.
            if (!atStatementStart && Character.isJavaIdentifierPart(ch))
            {   
                char ch1 = ch;
                DVTStringBuilder str1 = new DVTStringBuilder();
                int tmp1[] = savePosition();
                do {
                    str1.prepend(ch1);
                    ch1 = readChar();
                    long curTime5 = System.currentTimeMillis();
                    if ((curTime5 - startTime) > TIME_SLICE_MS) {
                        startTime = curTime5;
                        Thread.yield();
                    }
                } while (Character.isJavaIdentifierPart(ch1));

                if (Character.isWhitespace(ch1)) {
                    do {
                        ch1 = readChar();
                    } while (Character.isWhitespace(ch1));
                }

                str1.prepend(ch1);
                String temp = str1.toString();

                if (ch1 != '`'
                        || (!temp.equals("`ifdef") && !temp.equals("`ifndef") && !temp
                                .equals("`elsif"))) {
                    ch1 = ch;
                    ch = ch1;
                    restorePosition(tmp1);
                } else {
                    return scanToken();
                }
            }

            // A backtick before the word makes it a directive or a macro: `endif and `else are
            // skipped, known directives return their table type, and other names are expanded
            // unless scanning is at a statement start or already inside an expansion.
            if (ch == '`') {
                str.prepend(ch);
                String macro = str.toString();
                if (macro.equals("`endif") || macro.equals("`else")) {
                    return scanToken();
                } else if (keywordTypes.containsKey(macro)) {
                    if (macro.equals("`include")) {
                        // For `include, the token text runs from just after the directive to
                        // endOffset, with both slash kinds changed to File.separatorChar and
                        // leading whitespace removed; the cast means this branch needs the
                        // document to be a Document.
                        int start = "`include".length() + tmp[0];
                        if (start < endOffset) {
                            String includePath = ((Document) document)
                                    .get(start, endOffset - start)
                                    .replace('/', File.separatorChar)
                                    .replace('\\', File.separatorChar)
                                    .replaceFirst("^\\s+", "");
                            return new R2LToken(scanner.getOffset(), keywordTypes
                                    .get(macro).intValue(), includePath);
                        }
                    }

                    return new R2LToken(scanner.getOffset(), keywordTypes
                            .get(macro).intValue(), macro);
                } else {
                    if (atStatementStart || inExpansion) {
                        return new R2LToken(scanner.getOffset(),
                                topLevelIdentifier ? 126 : 113,
                                macro.substring(1));
                    }

                    if (expandedText.length() > 0) {
                        return new R2LToken(scanner.getOffset(), 103,
                                "[fExpanded not null - internal error]");
                    }

                    // The argument text collected after ')' is appended so the expander sees the
                    // whole call, such as `m followed by (a, b).
                    String toBeExpanded = str.toString();
                    try {
                        if (macroParenStr != null) {
                            toBeExpanded += macroParenStr.toString();
                            macroParenStr = null;
                        }
                        String origMacroStr = toBeExpanded;
                        toBeExpanded = MacroExpander.expand(
                                macroScanner, null, null, toBeExpanded, project,
                                "__dftl_partition_content_type",
                                Integer.MAX_VALUE, expansionDepth, path, false,
                                true);

                        // An expansion that returns its input unchanged is reported as an
                        // unexpanded macro name.
                        if (origMacroStr.equals(toBeExpanded)) {
                            return new R2LToken(scanner.getOffset(), 113, 
                                    macro.substring(1));
                        }

                        // The child reads the expanded text from its end, does not treat its first
                        // token as a statement start, and hands back to this tokenizer at offset
                        // 0; its first token is returned now, and nextToken forwards later
                        // requests to it.
                        expandedTokenizer = new R2LTokenizer(scope, project, path, new Document(
                                toBeExpanded), toBeExpanded.length(),
                                expansionDepth, false);
                        expandedTokenizer.atStatementStart = false;
                        expandedTokenizer.parentTokenizer = this;
                        expandedTokenizer.inExpansion = true;
                        return expandedTokenizer.scanToken();

                    } catch (Exception ex) {

                    }
                    // macro wasn't expanded so far...
                }
            }

            // A quote directly left of the token is kept in its text.
            if (ch == '\'') {
                str.prepend(ch);

                return new R2LToken(scanner.getOffset(),
                        topLevelIdentifier ? 126 : 103,
                        str.toString());
            }

            // tmp lies just right of the character that stopped the token, so that character is
            // read again next time.
            restorePosition(tmp);
            String token = str.toString();

            // static, local, protected and virtual keep their keyword type only at top level or
            // inside a macro; anywhere else they are returned as type 103.
            if (keywordTypes.containsKey(token)) {
                if (keywordTypes.get(token).intValue() == 132
                        || keywordTypes.get(token).intValue() == 131) {
                    return new R2LToken(
                            scanner.getOffset(),
                            ((!topLevelIdentifier && !inMacro) ? 103
                                    : keywordTypes.get(token).intValue()),
                            token);
                } else {
                    return new R2LToken(
                            scanner.getOffset(),
                            keywordTypes.get(token).intValue(),
                            token);
                }
            }

            return new R2LToken(scanner.getOffset(),
                    topLevelIdentifier ? 126 : 103, str.toString());
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }

        return new R2LToken(-1, 1, "");
    }

    /**
     * A position is this scanner's offset plus the parent's offset, or -1 without a parent, so a
     * rewind can also undo reads that crossed into the parent.
     */
    protected int[] savePosition() {
        return new int[] { scanner.getOffset(),
                parentTokenizer == null ? -1 : parentTokenizer.scanner.getOffset() };
    }

    /**
     * The parent is rewound first. unread moves the scanner only to higher offsets, so a target
     * below the current offset leaves it in place, and any rewind clears the mark.
     */
    protected void restorePosition(int[] position) {
        if (parentTokenizer != null) {
            parentTokenizer.restorePosition(new int[] { position[1], -1 });
        }

        // An offset of -1 is taken as endOffset, which also marks the next token as a statement
        // start.
        if (position[0] == -1) {
            position[0] = endOffset;
            atStatementStart = true;
        }

        markOffset = -1;
        while (scanner.getOffset() < position[0]) {
            scanner.unread();
        }

        // Returning to endOffset in any way also restores statement-start handling.
        if (scanner.getOffset() == endOffset) {
            atStatementStart = true;
        }
    }

    public void markStart() {
        markOffset = scanner.getOffset();
    }

    public void clearMark() {
        markOffset = -1;
    }

    /**
     * Returns the start offset of the scope when it is a function definition, otherwise that of
     * its enclosing RfFunction, or -1 when there is no scope or no such function.
     */
    public int getStartOffset2() {
        if (scope == null)
            return -1;

        // Function def
        if (scope instanceof RfFunctionDef) {
            return ((RfFunctionDef) scope).getStartOffset();
        }

        // Function statements
        RfFunction f = scope.getEnclosingScope(RfFunction.class);
        if (f == null)
            return -1;

        return f.getStartOffset();
    }
}
