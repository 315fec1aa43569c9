package ro.evvono.pssdt.model.indexer;

import java.io.File;

import ro.evvono.dvt.model.indexer.AbstractIdentifierIndexer;

public class IdentifierIndexer extends AbstractIdentifierIndexer {

	/**
	 * The leading separator lets this name be appended directly to a directory path.
	 */
	private static final String INDEX_FILE = File.separatorChar + "pss_index"; //$NON-NLS-1$ 

	@Override
	public String getIndexKey() {
		return INDEX_FILE;
	}

	@Override
	public void index(String word, int beginLine, int beginCol, int type, boolean isKeyword) {
		try {
			// A keyword of type 276 is indexed as one whole token; other keywords are ignored.
			if (isKeyword && type == 276) {
				// a single token: index it as a whole
				recordIdentifier(word, beginLine, beginCol);
				return;
			} else if(!isKeyword){
				// raw text: split it into identifiers, tracking line and column
				int line = beginLine;
				int col = beginCol;
				StringBuilder buff = new StringBuilder();
				
				for(int i = 0; i < word.length(); i++){
					char ch = word.charAt(i);
					
					// CR, LF or a CRLF pair each advance the line once.
					if(ch == '\r' || ch=='\n'){
						// found a terminator break the word and reset counters
						int l = buff.length();
						if(l>0){
							recordIdentifier(buff.toString(), line, col);
							buff.delete(0, l);
						}
						
						if(ch == '\r' && i + 1 < word.length() && word.charAt(i + 1) == '\n'){
							i++;
						}
						line++;
						col = 1;
						continue;
					}
					
					// Only the first character of the word is checked as an identifier start;
					// after a delimiter, digits may begin a new token.
					if(i==0 && Character.isJavaIdentifierStart(ch)){
						buff.append(ch);
					}else if(i!=0 && Character.isJavaIdentifierPart(ch)){
						buff.append(ch);
					}else{
						int l = buff.length();
						if(l>0){
							recordIdentifier(buff.toString(), line, col);
							// The column moves past the flushed token and then past the delimiter.
							// For example, "ab+c" from column 1 indexes "ab" at 1 and "c" at 4.
							col += l;
							buff.delete(0, l);
						}
						col++;
					}
				}
				
				int l = buff.length();
				if(l>0){
					recordIdentifier(buff.toString(), line, col);
				}
				
				return;
			}
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public void indexWithFlags(String word, int beginLine, int beginCol, int type, boolean isKeyword, boolean isSkip, boolean doIndex, boolean isInsideEncrypted) {
	}

	@Override
	public synchronized void recordIdentifier(String word, int line, int col) {
		super.recordIdentifier(word, line, col);
	}

}
