/*
 * Splits a token's text into identifiers, each with a line and column, and passes them to the
 * inherited recording methods. indexWithFlags applies the token flags first and sends property or
 * method call tokens on to index. In parser mode only listed token types are recorded, each as a
 * whole; otherwise the text is scanned character by character. The public methods are synchronized
 * on the instance, and Java locks are reentrant, so the call from indexWithFlags into index does
 * not block.
 */
package ro.evvono.vlogdt.model.indexer;

import ro.evvono.dvt.model.indexer.AbstractIdentifierIndexer;

/**
 * Class for indexing Verilog identifiers taken from the token stream.
 */
public class IdentifierIndexer extends AbstractIdentifierIndexer {

    private final static String INDEX_NAME = "vlog_index";

    @Override
    public String getIndexKey() {
        return "vlog_index";
    }

    /**
     * Index an identifier. Tokens flagged as possible objects are ignored; tokens of interest
     * are split into identifiers, property or method call tokens are indexed as usual.
     */
    @Override
    public synchronized void indexWithFlags(String txt, int l, int c, int tt, boolean into_parser,
                                            boolean isTokenOfInterest, boolean isPropertyOrMethodCallExpressionToken, boolean
                                                    isPossibleObjectToken) {
        // Possible object tokens are dropped before any other flag is checked, even if they are
        // also tokens of interest.
        if (isPossibleObjectToken)
            return;
        if (isTokenOfInterest) {
            try {
                // token types that are recorded as a whole when indexing for the parser
                if (into_parser && ((tt == 542) || (tt == 153) || (tt == 224) || (tt == 218) || (tt == 50) ||
                        (tt == 20) || (tt == 55) || (tt == 67) || (tt == 111) || (tt == 129) || (tt == 193) ||
                        (tt == 221) || (tt == 132) || (tt == 209) || (tt == 163) || (tt == 239) || (tt == 201) ||
                        (tt == 115) || (tt == 133) || (tt == 379) || (tt == 380) || (tt == 381) || (tt == 549) ||
                        (tt == 553) || (tt == 552)))
                // When indexing for parser record the token with its exact line and column
                {
                    // index sends these same tokens to recordIdentifier, but this path sends them
                    // to recordOccurrence. A parser-mode token whose type is not listed records
                    // nothing in either method.
                    recordOccurrence(txt, l, c);
                } else if (!into_parser) {
                    // Characters that make part of an identifier. Ignore the rest.
                    StringBuilder strBuilder = new StringBuilder();
                    for (int i = 0; i < txt.length(); i++) {
                        char ch = txt.charAt(i);
                        // A '\n' or a lone '\r' ends the line. A '\r' just before '\n' is treated
                        // as a non-identifier character and moves the column on by one; the '\n'
                        // after it then starts the new line.
                        if (ch != '\n' && (ch != '\r' || (i + 1 < txt.length() && txt.charAt(i + 1) == '\n'))) {
                            // The identifier-start test is applied only to the first character of
                            // txt. Later segments may begin with any identifier-part character,
                            // such as a digit.
                            if (i == 0 && Character.isJavaIdentifierStart(ch))
                                strBuilder.append(ch);
                            else if (i != 0 && Character.isJavaIdentifierPart(ch))
                                strBuilder.append(ch);
                            else {
                                int len = strBuilder.length();
                                if (len > 0) {
                                    recordIdentifier(strBuilder.toString(), l, c);
                                    c = c + len;
                                    strBuilder.delete(0, len);
                                }
                                c++;
                            }
                        } else {
                            int len = strBuilder.length();
                            if (len > 0) {
                                recordIdentifier(strBuilder.toString(), l, c);
                                strBuilder.delete(0, len);
                            }
                            // The flushed segment keeps its old line. The counters then move to
                            // column 1 of the next line, without counting the line-break character
                            // itself.
                            l++;
                            c = 1;
                        }
                    }
                    // Flushes the last segment, since the loop records a segment only when it
                    // reaches a separator.
                    if (strBuilder.length() > 0)
                        recordIdentifier(strBuilder.toString(), l, c);
                }
            } catch (Exception e) {
            }
        } else {
            // index as usual
            if (isPropertyOrMethodCallExpressionToken)
                this.index(txt, l, c, tt, into_parser);
        }
    }

    @Override
    public synchronized void index(String txt, int l, int c, int tt, boolean into_parser) {
        // Runs the same character scan as indexWithFlags but ignores the flags. In parser mode it
        // sends listed token types to recordIdentifier instead of recordOccurrence.
        try {
            // token types that are recorded as a whole when indexing for the parser
            if (into_parser && ((tt == 542) || (tt == 153) || (tt == 224) || (tt == 218) || (tt == 50) ||
                    (tt == 20) || (tt == 55) || (tt == 67) || (tt == 111) || (tt == 129) || (tt == 193) ||
                    (tt == 221) || (tt == 132) || (tt == 209) || (tt == 163) || (tt == 239) || (tt == 201) ||
                    (tt == 115) || (tt == 133) || (tt == 379) || (tt == 380) || (tt == 381) || (tt == 549) ||
                    (tt == 553) || (tt == 552)))
            // When indexing for parser record the token with its exact line and column
            {
                recordIdentifier(txt, l, c);
            } else if (!into_parser) {
                // Characters that make part of an identifier. Ignore the rest.
                StringBuilder strBuilder = new StringBuilder();
                for (int i = 0; i < txt.length(); i++) {
                    char ch = txt.charAt(i);
                    if (ch != '\n' && (ch != '\r' || (i + 1 < txt.length() && txt.charAt(i + 1) == '\n'))) {
                        if (i == 0 && Character.isJavaIdentifierStart(ch))
                            strBuilder.append(ch);
                        else if (i != 0 && Character.isJavaIdentifierPart(ch))
                            strBuilder.append(ch);
                        else {
                            int len = strBuilder.length();
                            if (len > 0) {
                                recordIdentifier(strBuilder.toString(), l, c);
                                c = c + len;
                                strBuilder.delete(0, len);
                            }
                            c++;
                        }
                    } else {
                        int len = strBuilder.length();
                        if (len > 0) {
                            recordIdentifier(strBuilder.toString(), l, c);
                            strBuilder.delete(0, len);
                        }
                        l++;
                        c = 1;
                    }
                }
                if (strBuilder.length() > 0)
                    recordIdentifier(strBuilder.toString(), l, c);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public synchronized void recordIdentifier(String txt, int l, int c) {
        // Overrides only to add synchronized, so recording shares the instance lock with the
        // indexing methods.
        super.recordIdentifier(txt, l, c);
    }

    @Override
    public synchronized void recordOccurrence(String txt, int l, int c) {
        super.recordOccurrence(txt, l, c);
    }
}
