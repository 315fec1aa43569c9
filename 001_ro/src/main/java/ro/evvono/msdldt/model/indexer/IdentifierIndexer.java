/*
 * Records identifiers from text into the inherited index. Fictive tokens are recorded whole, and
 * only for the two listed token types. Real text is split into words, and each word is recorded
 * with its starting line and column. All recording goes through a synchronized override, so
 * concurrent index calls on one instance record one at a time.
 */
package ro.evvono.msdldt.model.indexer;

import java.io.File;

import ro.evvono.dvt.model.indexer.AbstractIdentifierIndexer;

/**
 * Custom identifier indexer. It records all identifiers found in a text.
 * <br>
 * It records all matches of "word" format
 *
 */
public class IdentifierIndexer extends AbstractIdentifierIndexer {
    /**
     * Prefixed with the platform separator, for example "/msdl_index" where the separator is '/'.
     */
    private static final String indexFolder = File.separatorChar + "msdl_index";

    /**
     * @return the name of the folder containing the index, prefixed with the file separator
     */
    @Override
    public String getIndexKey() {
        return indexFolder;
    }

    @Override
    public void index(String text, int line, int col, int tokenType, boolean fictive) {
        // Any exception thrown while scanning or recording is caught and dropped, so it ends
        // indexing of this text without reaching the caller.
        try {
            // 144 and 153 are the identifier token types
            if (fictive && (tokenType == 144 || tokenType == 153)) {
                recordIdentifier(text, line, col);
            } else if (!fictive) {
                StringBuilder temp = new StringBuilder();
                int offset = 0;
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);

                    // A line break flushes the pending word at the current position and moves to
                    // column 1 of the next line.
                    if (c == '\r' || c == '\n') {
                        offset = temp.length();
                        if (offset > 0) {
                            recordIdentifier(temp.toString(), line, col);
                            temp.delete(0, offset);
                        }
                        col = 1;
                        line++;
                    } else if (i == 0 && Character.isJavaIdentifierStart(c)) {
                        temp.append(c);
                    } else if (i != 0 && Character.isJavaIdentifierPart(c)) {
                        temp.append(c);
                    } else {
                        offset = temp.length();
                        if (offset > 0) {
                            recordIdentifier(temp.toString(), line, col);
                            col += offset;
                            temp.delete(0, offset);
                        }
                        col++;
                    }
                }
                // Flushes a word that runs to the end of the text.
                if (temp.length() != 0) {
                    recordIdentifier(temp.toString(), line, col);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    synchronized public void recordIdentifier(String id, int line, int col) {
        super.recordIdentifier(id, line, col);
    }

    @Override
    public void indexWithFlags(String text, int line, int col, int tokenType, boolean fictive, boolean withinSubBlock,
            boolean isPrecompilerKeyword, boolean isCommentLine) {
    }
}
