/*
 * Indexes identifiers, with their line and column, into the inherited index, using an index file
 * name built from the platform separator. Token input is passed through only for two fixed token
 * types. Free text is split into identifier runs, each reported at its start position, and line
 * breaks advance the line and reset the column.
 */
package ro.evvono.msdldt.model.indexer;

import java.io.File;

import ro.evvono.dvt.model.indexer.AbstractIdentifierIndexer;

public class IdentifierIndexer extends AbstractIdentifierIndexer {
	
	private static final String INDEX_FILE = File.separatorChar + "msdl_index";
	
	public String getIndexerFileName() {
		return INDEX_FILE;
	}
	
	/**
     * Add a word recognized by the parser to the index. Token text is indexed only for identifier token types;
     * non-token text is split into identifiers.
     */
    public void index(String text, int line, int column, int ttype, boolean token) {
        try {
            if (token) {
                // Only token types 144 and 153 are indexed; every other token is dropped.
                if (ttype == 144 || ttype == 153) {
                    indexToken(text, line, column);
                }
            } else {
                StringBuilder buff = new StringBuilder();

                for (int i = 0; i < text.length(); i++) {
                    char ch = text.charAt(i);

                    if (ch == '\r' || ch == '\n') {
                        int length = buff.length();

                        if (length > 0) {
                            indexToken(buff.toString(), line, column);
                            buff.delete(0, length);
                        }
                        // A CRLF pair counts as one line break, so the line rises by one, not two.
                        if (ch == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                            i++;
                        }
                        line++;
                        column = 1;
                    } else if (i == 0 && Character.isJavaIdentifierStart(ch)) {
                        buff.append(ch);
                    } else if (i != 0 && Character.isJavaIdentifierPart(ch)) {
                        buff.append(ch);
                    } else {
                        int length = buff.length();

                        if (length > 0) {
                            indexToken(buff.toString(), line, column);
    						// column tracks the start of the word being built: for "ab cd" at
    						// column 1, "ab" is reported at 1, column becomes 3, the space makes
    						// it 4, and "cd" is reported at 4.
    						column += length;
                            buff.delete(0, length);
                        }
						column++;
                    }
                }
                // Flushes a word that runs to the end of the text with no trailing separator.
                int length = buff.length();

                if (length > 0) {
                    indexToken(buff.toString(), line, column);
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

	public void index2(String text, int line, int column, int ttype, boolean token, boolean isSkip, boolean doIndex, boolean isInsideEncrypted) {
		// not used
	}

	/*
	 * Synchronized because several file parsers may write to the same index file.
	 */
	@Override
	public synchronized void indexToken(String text, int line, int column) {
		super.indexToken(text, line, column);
	}
	
}
