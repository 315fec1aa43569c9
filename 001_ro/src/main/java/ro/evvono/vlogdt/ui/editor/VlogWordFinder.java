package ro.evvono.vlogdt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.dvt.utils.DVTStringBuilder;

/**
 * A class for finding regions for words and expressions (e.g.: can either be a class package and name, or an instance
 * with an associated package).
 */
public class VlogWordFinder extends DVTWordFinder
{
    /**
     * Lazily created shared instance; creation is not synchronized, so two threads calling
     * getInstance at once may each build one.
     */
    private static VlogWordFinder instance;

    public static VlogWordFinder getInstance()
    {
        if (instance == null)
        {
            instance = new VlogWordFinder();
        }
        return instance;
    }

    @Override
    public IRegion findWordRegion(IDocument document, int offset)
    {
        return findWordRegion(document, offset, false);
    }

    public WordAtOffsetInfo findWordInfo(IDocument document, int offset)
    {
        return findWordInfo(document, offset, false);
    }

    @Override
    public IRegion findWordRegion(IDocument document, int offset, boolean allowAny)
    {
        return findWordRegion(document, offset, allowAny, "");
    }

    public WordAtOffsetInfo findWordInfo(IDocument document, int offset, boolean allowAny)
    {
        return findWordInfo(document, offset, allowAny, "");
    }

    @Override
    public IRegion findWordRegion(IDocument document, int offset, String characters)
    {
        return findWordRegion(document, offset, false, characters);
    }

    public WordAtOffsetInfo findWordInfo(IDocument document, int offset, String characters)
    {
        return findWordInfo(document, offset, false, characters);
    }

    /**
     * Finds the proper identifier region in the given document at the given offset.
     * <p>
     * When the offset lies inside an escaped identifier partition, the whole partition is returned. Otherwise the
     * characters {@code $}, {@code `} and {@code '} are accepted at the start of the identifier, besides the regular
     * identifier characters and the given extra delimiters.
     */
    public IRegion findWordRegion(IDocument document, int offset, boolean allowAnyIdentifierStart,
                                         String extraDelims)
    {
        int r_begin = -1, r_end = -1;
        try
        {
            if (document == null)
            {
                return new Region(0, 0);
            }
            if (extraDelims == null)
            {
                extraDelims = "";
            }

            // The partition is looked up at the raw offset before any range check; getPartitionAt
            // yields null for a negative offset, which ends the search here.
            ITypedRegion partition = getPartitionAt(document, offset);
            if (partition == null)
            {
                return new Region(0, 0);
            }
            /** when inside verilog escaped identifiers, simply return the partition */
            if (partition.getType().equals("__vlog_escaped_id"))
            {
                return partition;
            }

            /** 1. retrieve the begin of the word */
            char c;
            int i = offset;

            /**
             * 1.1. exit if no more valid cases were found <br />
             * e.g.: <code>1, "", , @, ;, ,</code> etc
             */
            if (i < 0 || document.getLength() == 0)
            {
                return new Region(0, 0);
            }
            /** 1.2. for offsets after an alphanumeric character (e.g.: <code>var;<strong>;</strong></code>) */
            char c_pre = getCharAt(document, i - 1);
            if (!Character.isJavaIdentifierPart(c_pre) && extraDelims.indexOf(c_pre) == -1)
            {
                /**
                 * 1.3. and just before an alphanumeric character (e.g.: <code>foo<strong>o</strong></code>), the
                 * word is defined by that character <br />
                 */
                c_pre = getCharAt(document, i);
                if (!Character.isJavaIdentifierPart(c_pre) && extraDelims.indexOf(c_pre) == -1)
                {
                    /** 1.4. and not somewhere within punctuation marks (e.g.: <code>;<strong>;</strong>;</code>) */
                    return new Region(0, 0);
                }
                // Moves one past the caret so the backward scan, which starts at i - 1, reads the
                // identifier character at the caret first.
                i++;
            }

            /** 1.5. all alphanumeric values are part of the word */
            char c_past;
            // The backward scanner starts at i - 1; each accepted character moves i one step left,
            // so after the loop i points just before the first character of the word.
            DVTCharacterScanner scanner = new DVTCharacterScanner(20, document,
                                                                         Math.max(0, i - 1), false);

            c_past = c_pre;
            while (i >= 0)
            {
                c_pre = c_past;
                c = (char) scanner.read();
                /**
                 * the character(s) ` (grave), $ (dollar) from the beggining of the previous one, if they exist, must
                 * belong to this identifier
                 */
                if (!Character.isJavaIdentifierPart(c) && c != '$' && c != '`' && c != '\''
                        && extraDelims.indexOf(c) == -1)
                {
                    break;
                }

                c_past = c;
                i--;
            }
            // i now indexes the character that stopped the scan (or -1), and that character alone
            // is checked as an identifier start; a failing check drops the whole word unless
            // allowAnyIdentifierStart is set.
            c = getCharAt(document, i);
            if (!Character.isJavaIdentifierStart(c) && c != '$' && c != '`' && c != '\'' && !allowAnyIdentifierStart
                    && extraDelims.indexOf(c) == -1)
            {
                return new Region(0, 0);
            }
            /** 1.6. and before the first delimiter there are the proper alphanumeric chars for this identifier */
            if (c_pre == '\'')
            {
                i++;
            }
            // Example: in "a $foo;" with the caret after "foo" (offset 6), the scan takes o, o, f,
            // $ and stops at the blank at 1, so after the adjustment the start is 2.
            r_begin = i;

            /** 2. and retrieving the end of the word */
            i = offset;
             scanner =  new DVTCharacterScanner(20, document,
                                                                           i, true);
            while (c != '\uffff')
            {
                c = (char) scanner.read();
                if (!Character.isJavaIdentifierPart(c) && extraDelims.indexOf(c) == -1)
                {
                    break;
                }
                i++;
            }
            // r_end is exclusive; for "foo;" with the caret at 1 the forward scan takes "oo" and
            // stops at ';', giving end 3 and region (0, 3).
            r_end = i;

            if (r_begin > -1 && r_end > -1)
            {
                // A caret between two non-word positions gives a zero-length region at the caret
                // rather than (0, 0), so callers still know where the caret was.
                return (r_begin == offset && r_end == offset) ? new Region(offset, 0) : new Region(r_begin, r_end
                        - r_begin);
            }
            else
            {
                return new Region(0, 0);
            }
        }
        catch (Exception e)
        {
        }
        return new Region(0, 0);
    }

    /**
     * Same search as findWordRegion, but also builds the matched text: characters are prepended
     * during the backward scan and appended during the forward scan, so the key matches the
     * region.
     */
    public WordAtOffsetInfo findWordInfo(IDocument document, int offset, boolean allowAnyIdentifierStart,
                                         String extraDelims)
    {
        int r_begin = -1, r_end = -1;
        try
        {
            if (document == null)
            {
                return new WordAtOffsetInfo(new Region(0, 0), null);
            }
            if (extraDelims == null)
            {
                extraDelims = "";
            }

            ITypedRegion partition = getPartitionAt(document, offset);
            if (partition == null)
            {
                return new WordAtOffsetInfo(new Region(0, 0), null);
            }
            if (partition.getType().equals("__vlog_escaped_id"))
            {
                // The escaped-identifier partition comes without its text; the key is null, as on
                // every failure path.
                return new WordAtOffsetInfo(partition, null);
            }

            /** 1. retrieve the begin of the word */
            int i = offset;

            /**
             * 1.1. exit if no more valid cases were found <br />
             * e.g.: <code>1, "", , @, ;, ,</code> etc
             */
            if (i < 0 || document.getLength() == 0)
            {
                return new WordAtOffsetInfo(new Region(0, 0), null);
            }
            /** 1.2. for offsets after an alphanumeric character (e.g.: <code>var;;</code>) */
            char c, c_pre = getCharAt(document, i - 1);
            boolean caretCharRead = false;
            if (!Character.isJavaIdentifierPart(c_pre) && extraDelims.indexOf(c_pre) == -1)
            {
                /**
                 * 1.3. and just before an alphanumeric character (e.g.: <code>foo<strong>o</strong></code>), the
                 * word is defined by that character <br />
                 */
                c_pre = getCharAt(document, i);
                if (!Character.isJavaIdentifierPart(c_pre) && extraDelims.indexOf(c_pre) == -1)
                {
                    /** 1.4. and not somewhere within punctuation marks (e.g.: <code>;<strong>;</strong>;</code>) */
                    return new WordAtOffsetInfo(new Region(0, 0), null);
                }
                caretCharRead = true;
                i++;
            }

            /** 1.5. all alphanumeric values are part of the word */
            char c_past;
            DVTCharacterScanner scanner = new DVTCharacterScanner(20, document,
                                                                         Math.max(0, i - 1), false);
            DVTStringBuilder searchKey = new DVTStringBuilder();

            c_past = c_pre;
            while (i >= 0)
            {
                c_pre = c_past;
                c = (char) scanner.read();
                /**
                 * the character ` (grave) from the beggining of the previous one must belong to this identifier
                 */
                if (!Character.isJavaIdentifierPart(c) && c != '$' && c != '`' && c != '\''
                        && extraDelims.indexOf(c) == -1)
                    break;

                // The key is built in step with i; the quote dropped below after the scan stays at
                // the front of the key, so the key may start one character before the region.
                searchKey.prepend(c);
                c_past = c;
                i--;
            }
            c = getCharAt(document, i);
            if (!Character.isJavaIdentifierStart(c) && c != '$' && c != '`' && c != '\'' && !allowAnyIdentifierStart
                    && extraDelims.indexOf(c) == -1)
            {
                return new WordAtOffsetInfo(new Region(0, 0), null);
            }
            /** 1.6. and before the first delimiter there are the proper alphanumeric chars for this identifier */
            if (c_pre == '\'')
            {
                i++;
            }
            r_begin = i;

            /** 2. and retrieving the end of the word */
            i = offset;
            scanner = new DVTCharacterScanner(20, document, i, true);
            while (c != '\uffff')
            {
                c = (char) scanner.read();
                if (!Character.isJavaIdentifierPart(c) && extraDelims.indexOf(c) == -1)
                    break;
                if (!caretCharRead)
                    searchKey.append(c);
                caretCharRead = false;
                i++;
            }
            r_end = i;

            if (r_begin > -1 && r_end > -1)
            {
                // A zero-length match gives an empty key, while failures give null, so callers can
                // tell "no word" from "caret at nothing".
                return (r_begin == offset && r_end == offset) ? new WordAtOffsetInfo(new Region(offset, 0), "") : new WordAtOffsetInfo(
                        new Region(r_begin, r_end - r_begin), searchKey.toString());
            }
            else
            {
                return new WordAtOffsetInfo(new Region(0, 0), null);
            }
        }
        catch (Exception e)
        {
        }
        return new WordAtOffsetInfo(new Region(0, 0), null);
    }

    /**
     * Finds and returns the partition in the document at the given offset.
     * 
     * @param _offset
     *            the offset from where the partition must be returned
     */
    public ITypedRegion getPartitionAt(IDocument document, int _offset)
    {
        try
        {
            // Negative offsets give null before the cast and the partition lookup; a document that
            // does not implement IDocumentExtension3 fails the cast, which is logged and also
            // gives null.
            if (_offset < 0)
            {
                return null;
            }

            // The true argument asks for the open partition when the offset sits on a partition
            // boundary.
            return ((IDocumentExtension3) document).getPartition("__vlog_partitioning", _offset, true);
        }
        catch (Exception e)
        {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * States of the backward expression scan. Since it reads right to left, LITERAL_START is
     * entered at a closing quote and LITERAL_END at an opening one; SL_COMMENT is never entered.
     */
    private static enum EXPRESSION_STATE
    {
        SL_COMMENT, LITERAL, LITERAL_START, LITERAL_END, CODE, DOT, WS_CODE, WS_DOT
    }

    /**
     * Finds the proper expression region in the given document at the given offset.
     * <p>
     * An expression could be:
     * <ul>
     * <li>a qualified name: {@code SystemVerilog.vlog2006.outside.SV_builtins}</li>
     * <li>a multi-line expression: <blockquote>
     * 
     * <pre>
     * a.e6.b {
     *     &quot;strr&quot;,
     *     &quot;qwerty&quot;,
     *     &quot;xxxxx&quot;,
     *     &quot;dgdg&quot;
     * };
     * </pre>
     * 
     * </blockquote> </li>
     * <li>a one-liner expression: {@code a.xxx["strr","dgdg"]} </li>
     * </ul>
     * </p>
     * 
     * @param document
     *            the document to be inspected
     * @param offset
     *            the offset in text where the returned expression object was spotted
     * @return the found expression region
     */
    public IRegion findExpressionRegion(IDocument document, int offset)
    {
        int r_begin = -1, r_end = -1;
        try
        {
            // 1. retrieve the begin of the expression
            int c;
            int i = offset;

            // 1.1. exit if no more valid cases were found <br />
            // e.g.: <code>1, "", , @, ;, ,</code> etc
            if (i < 0 || document.getLength() == 0)
                return new Region(0, 0);

            // 1.2. for offsets after an alphanumeric character (e.g.: <code>var;<strong>;</strong></code>)
            char c_pre = getCharAt(document, i - 1);
            if (!Character.isJavaIdentifierPart(c_pre))
            {
                // 1.3. and just before an alphanumeric character (e.g.: <code>foo<strong>o</strong></code>), the word is defined by that character <br />
                c_pre = getCharAt(document, i);
                if (!Character.isJavaIdentifierPart(c_pre))
                    // 1.4. and not somewhere within punctuation marks (e.g.: <code>;<strong>;</strong>;</code>)
                    return new Region(0, 0);
                i++;
            }

            // 1.5. all alphanumeric values are part of the word
            DVTCharacterScanner scanner = new DVTCharacterScanner(20, document,
                                                                         Math.max(0, i - 1), false);
            // Bracket depth for the backward scan: closing brackets add one and opening ones take
            // one off, since a closer is met before its opener; reaching -1 means an opener with
            // no match, which ends the expression.
            int curlyOrSquaredOrParan_bracket_nesting = 0;
            // True when the last significant character, read leftward, was neither '.', '[' nor
            // ']'; after whitespace this tells a separate word (stop) from a continuation such as
            // "a . b".
            boolean has_last_significant_char_been_a = false;
            /** are we inside a literal string ? */
            EXPRESSION_STATE state = EXPRESSION_STATE.CODE;
            boolean container_is_array = false;
            c = c_pre;
            backwardScan:
            while (i > 0)
            {
                c = scanner.read();
                // if there are no parentheses left in the code that exist without matches,
                // the expression ends somewhere before
                if (curlyOrSquaredOrParan_bracket_nesting == -1)
                {
                    // we must not include the last bracket that unbalanced the expression
                    i++;
                    break;
                }
                switch (state)
                {
                    case LITERAL:
                        if (c == '"')
                        {
                            state = EXPRESSION_STATE.LITERAL_END;
                        }
                        break;
                    case LITERAL_START:
                        if (c == '\\')
                        {
                            state = EXPRESSION_STATE.CODE;
                        }
                        else if (c == '"')
                        {
                            state = EXPRESSION_STATE.LITERAL_END;
                        }
                        else
                        {
                            state = EXPRESSION_STATE.LITERAL;
                        }
                        break;
                    case LITERAL_END:
                        if (c == '\\')
                        {
                            state = EXPRESSION_STATE.LITERAL;
                        }
                        else if (c == '"')
                        {
                            state = EXPRESSION_STATE.LITERAL_START;
                        }
                        else
                        {
                            state = EXPRESSION_STATE.CODE;
                        }
                        break;
                    case CODE:
                        if (c == '"')
                        {
                            state = EXPRESSION_STATE.LITERAL_START;
                        }
                        else
                        {
                            if (c == '.')
                            {
                                state = EXPRESSION_STATE.DOT;
                            }
                            /** we need to make sure that we always return the identifier for the fully qualified name */
                            else if ((c == '{' || c == '[' || c == '(') && curlyOrSquaredOrParan_bracket_nesting == 0)
                            {
                                break backwardScan;
                            }
                            else
                                if (c == '(' || c == '{' || c == '[')
                                {
                                    curlyOrSquaredOrParan_bracket_nesting--;
                                }
                                else
                                    if (c == ')' || c == '}' || c == ']')
                                    {
                                        curlyOrSquaredOrParan_bracket_nesting++;
                                    }
                                    else if (Character.isWhitespace(c))
                                    {
                                        state = EXPRESSION_STATE.WS_CODE;
                                        break;
                                    }
                                    else
                                        if (!Character.isJavaIdentifierPart(c) && c != '.' && c != '$' && c != '\'')
                                        {
                                            break backwardScan;
                                        }
                        }
                        has_last_significant_char_been_a = (c != '.' && c != '[' && c != ']');
                        break;
                    case DOT:
                        // Set after any dot is seen; from then on a ']' after whitespace counts as
                        // the close of an index, as in "arr[0] .x".
                        container_is_array = true;
                        if (Character.isWhitespace(c))
                        {
                            state = EXPRESSION_STATE.WS_DOT;
                        }
                        else
                            if ((c == '{' || c == '(') && curlyOrSquaredOrParan_bracket_nesting == 0)
                            {
                                break backwardScan;
                            }
                            else if (c == ']')
                            {
                                curlyOrSquaredOrParan_bracket_nesting++;
                            }
                        // Any character after a dot except whitespace goes back to CODE, so the
                        // dot rule about openers at depth 0 applies only to the character that
                        // comes right after the dot.
                        state = EXPRESSION_STATE.CODE;
                        break;
                    case WS_CODE:
                        if (c == '.')
                        {
                            has_last_significant_char_been_a = false;
                            state = EXPRESSION_STATE.DOT;
                        }
                        else if (Character.isWhitespace(c))
                        {
                            /** remain in this case */
                            state = EXPRESSION_STATE.WS_CODE;
                            break;
                        }
                        else if (c == ']' && container_is_array)
                        {
                            has_last_significant_char_been_a = false;
                            curlyOrSquaredOrParan_bracket_nesting++;
                        }
                        else if (c == '[')
                        {
                            has_last_significant_char_been_a = false;
                            curlyOrSquaredOrParan_bracket_nesting--;
                        }
                        else
                            if (Character.isJavaIdentifierPart(c) || c == '.' || c == '$' || c == '\''
                                    || curlyOrSquaredOrParan_bracket_nesting != 0)
                            {
                                state = EXPRESSION_STATE.CODE;
                            }
                            else
                            {

                                break backwardScan;
                            }
                        /** whitespaces are allowed inside nested expressions */
                        if (has_last_significant_char_been_a && curlyOrSquaredOrParan_bracket_nesting == 0)
                        {
                            break backwardScan;
                        }
                        break;
                    case WS_DOT:
                        if ((c == '{' || c == '(') && curlyOrSquaredOrParan_bracket_nesting == 0)
                        {
                            break backwardScan;
                        }
                        if (c == ']')
                        {
                            curlyOrSquaredOrParan_bracket_nesting++;
                        }
                        state = EXPRESSION_STATE.CODE;
                        break;
                    default:
                        break;
                }
                i--;
            }
            // r_begin is left on the last index looked at; when the scan breaks, that index is the
            // stopping character itself, and only the unbalanced-bracket case moves it one to the
            // right.
            r_begin = i;

            // and retrieving the end of the word
            i = offset;
            // The forward scan counts only square brackets: '[' opens, and a ']' at depth 0 ends
            // the expression without being included.
            curlyOrSquaredOrParan_bracket_nesting = 0;
            boolean is_whitespace = false;
            scanner = new DVTCharacterScanner(20, document, i, true);
            while (c != -1)
            {
                c = scanner.read();
                if (c == '[')
                {
                    is_whitespace = false;
                    curlyOrSquaredOrParan_bracket_nesting++;
                }
                else if (c == ']' && curlyOrSquaredOrParan_bracket_nesting == 0)
                {
                    break;
                }
                else if (c == ']')
                {
                    curlyOrSquaredOrParan_bracket_nesting--;
                }
                else if (c == '.' && curlyOrSquaredOrParan_bracket_nesting != 0)
                {
                }
                else if (Character.isWhitespace(c) && curlyOrSquaredOrParan_bracket_nesting == 0)
                {
                    is_whitespace = true;
                }
                else if (!is_whitespace && (Character.isJavaIdentifierPart(c) || c == '$'
                        || curlyOrSquaredOrParan_bracket_nesting != 0))
                {
                }
                else
                    break;
                i++;
            }
            r_end = i;

            if (r_begin > -1 && r_end > -1)
            {
                return (r_begin == offset && r_end == offset) ? new Region(offset, 0) : new Region(r_begin, r_end
                        - r_begin);
            }
            else
            {
                return new Region(0, 0);
            }
        }
        catch (Exception e)
        {
            // Unlike the word search, failures here are logged before falling back to (0, 0).
            DVTLogger.INSTANCE.logError(e);
        }
        return new Region(0, 0);
    }
}
