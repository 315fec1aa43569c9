package ro.evvono.dvt.ui.editor.formatter.scanner.indent;

import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;

/**
 * Provides indentation of "begin" keyword.
 */
public class CFBeginIndentScanner extends CFIndentScanner {
	protected ICFBeginIndentScannerImpl beginImpl;
	/** The scanner the tokens come through, which sees the tokens after the current one. */
	private final CFTokenScanner scopeTokens;
   
    /**
     * The impl must also implement ICFBeginIndentScannerImpl; otherwise the cast below throws
     * ClassCastException when the scanner is built.
     */
    public CFBeginIndentScanner(CFModel model, ICFIndentScannerImpl impl) {
		super(model, impl);
		this.beginImpl = (ICFBeginIndentScannerImpl) impl;
		this.scopeTokens = impl instanceof CFTokenScanner ? (CFTokenScanner) impl : null;
	}

    /**
     * Reformats the "begin" token (e.g. put on a new line).
     * @param token the "begin" token to be moved.
     * @return true if the "begin" token has been moved.
     */
    public boolean tryCommentWrap(CFToken token) {
    	// Only type-2 tokens whose keyword type is 4 are handled; a new-line preference wins over
    	// the same-line one because it is tested first.
    	if( (prefs.isBeginStyleTwo() || prefs.isBeginStyleFour()) && !token.isFirstOnLine() 
	    	&& token.getType() == 2
	    	&& strategy.getKeywordType(token.getText()) == 4 ) {
			// If configuration option is set, wrap the keyword
			return tryScopeHook(token);
		} else if( prefs.isBeginStyleThree() && token.isFirstOnLine() && token.getType() == 2 
				&& strategy.getKeywordType(token.getText()) == 4) {
			// Same-line handling applies only when the token already starts its line.
			return hasLineBreakRule(token);
		}
		return false;
    }
   
    /**
     * Moves the begin token on a new line at the current indentation level.
     * @param token The token
     * @return true if the token has been wrapped.
     */
    public boolean tryScopeHook(CFToken token) {
    	if( token == null ) {
			return false;
		}

		// 1. Check if the token is indentable. If not, exit.
        if( !isIndentable(token) ) {
            return false;
        }
        
        // 2. If the token is first on line, do not indent. It's already on a new line...
        if( token.isFirstOnLine() ) {
            return false;
        }

        CFSyso.logMessage( "INDENT", "CFIndentScanner.tryBeginOnNewLine(): " + token.getLine());

        final CFChunk chunk = token.getChunk();
        if( chunk == null ) {
            return false;
        }

        // The new line is indented one level less than the current level, clamped at zero; e.g.
        // currentIndent 0, level 3, indentSize 4 gives 8.
        wrapToken( token, Math.max( currentIndent + ((pendingDepth-1) * indentSize), 0 ), "begin new line" );
        return true;
    }
    
	/**
	 * This rule throws a break line on the same place as the token and move the token to the end of previous line
	 *
	 * for example, if we have this line:
	 *         begin
	 * and we can move the begin to the end of previous line as:
	 *         some code...
	 *         some code...; begin
	 */
	public boolean hasLineBreakRule(CFToken token) {
		if( token == null )	{
			return false;
		}
		if( token.isInExpansion() ) {
			return false;
		}

		CFSyso.logMessage( "INDENT", "CFIndentScanner.tryBeginOnSameLine(): " + token.getLine());
		final int line = token.getLine();
		// Line 1 has no earlier line to join the token to.
		if( line == 1) {		// nothing to do on the 1st line
			return false;
		}
		final CFChunk chunk = token.getChunk();
		if( chunk == null ) {
			return false;
		}
		final CFLineInfo info = chunk.getLineInfo();		// the current line
		if( info == null ) {
			return false;
		}
		// Blank lines between the previous code and the token are skipped, so the token joins the
		// last non-blank line.
		final CFLineInfo prevInfo = model.findPreviousNonBlankLineBefore(line);		// the previous not-blank line
		if( prevInfo == null ) {
			return false;
		}
		// first check the indent on this line
		if (!checkLineIndent(token)) {
			return false;
		}

		final CFChunk prevChunk = prevInfo.getLastChunk();
		if( prevChunk == null ) {
			return false;
		}
		return moveBeginOnPrevLine( prevInfo, token, "begin same line");
	}
		
	private boolean moveBeginOnPrevLine(final CFLineInfo prevInfo, final CFToken beginToken, final String description ) {
		if( prevInfo == null ) {
			return false;
		}
		// Both lines must be wrapped before their widths can be adjusted.
		if( !prevInfo.isWrapped() ) {
			return false;
		}
		if( beginToken == null ) {
			return false;
		}
		if( beginToken.isInExpansion() ) {
			return false;
		}
		final CFChunk chunk = beginToken.getChunk();
		if( chunk == null ) {
			return false;
		}
		final CFLineInfo info = chunk.getLineInfo();
		if( info == null ) {
			return false;
		}
		if( !info.isWrapped() ) {
			return false;
		}
		if( !beginToken.isFirstOnLine() ) {		// if the begin is not on start of line, exit
			return false;
		}
		if(beginToken.getType() == 3) {
			return false;
		}
		if(beginToken.getLine() == 1 ) {		// nothing to do on the 1st line
			return false;
		}
		// Positions 3 and 4 mark marker chunks, matching isMarkerChunk.
		if( (chunk.getPosition() == 3) || (chunk.getPosition() == 4) ) {
			// the begin is in a marker chunk, don't move it
			return false;
		}
		if( info.endsWithMarker() ) {		// the begin line ends with a marker
			return false;
		}
		if (prevInfo.isIgnored()){
			return false;
		}
		// A type-2 token that the strategy reports as an operator is left in place.
		if( beginToken.getType()== 2 &&
				strategy.getOperatorType(beginToken.getText()) != 0) {
			return false;
		}
		
		CFSyso.logMessage("INDENT", "CFUIndentScanner.moveBeginOnPrevLine():" + beginToken.getText() );
 			
		final int startPos = prevInfo.getLastChunkEndOffset();
		// Example: last chunk ends at 20, remaining width 10, block offset 4, so startOffset is
		// 26.
		final int startOffset = startPos + prevInfo.getRemainingWidth() - prevInfo.getBlockOffset();
		final int blkWidth = prevInfo.getEffectiveIndent();
		// One separating space is kept; e.g. three spaces before the last chunk give extra = -2.
		final int extra = 1 - prevInfo.countSpacesBeforeLastChunk();		// if there are more spaces before the last chunk, remove them

		// Previous lines are rewritten before the block width is set on the token line.
		resetPrevLineIndents( beginToken, prevInfo, description );
		info.setBlockWidth( startOffset + extra, blkWidth );
		return true;
	}
	
	private void resetPrevLineIndents( final CFToken beginToken, final CFLineInfo prevInfo, final String description ) {
		final int line = beginToken.getLine();
		CFChunk prevChunk;
		CFLineInfo prevLineInfo = null;
		// Walks backwards to the nearest line with content, removing trailing markers on the way;
		// lines without info are skipped.
		for(int i=line-1; i>0; i--) {
			prevLineInfo = model.getLineInfo(i);
			if( prevLineInfo == null) {
				continue;
			}
			prevChunk = prevLineInfo.getLastChunk();
			while( prevChunk != null ) {
				if( isMarkerChunk( prevChunk )) {
					prevChunk = prevLineInfo.getPreviousChunk(prevChunk);
					continue;				
				}
		        // Only the first marker on a line is removed; chunks with an earlier marker on the
		        // same line are skipped.
		        if( prevChunk.hasMarker() && prevLineInfo.hasPreviousMarker(prevChunk) ) {
		        	// a chunk with a marker which has a previous marker inside the line
	                prevChunk = prevLineInfo.getPreviousChunk(prevChunk);
	                continue;
		        }
		        if(prevChunk.hasMarker()) {
		        	prevChunk.addAction(new CFAction(prevChunk.getContentLength(), prevChunk.getMarkerLength(), "", description));
		        }
		        prevChunk = prevLineInfo.getPreviousChunk(prevChunk);
			}
			if(prevLineInfo.hasContent()) {
				// first line with content
				prevLineInfo.trimTrailingWhitespace();				
				break;
			}
		}
		final CFChunk beginChunk = beginToken.getChunk();
		if(beginChunk == null) {
			return;
		}
		final CFLineInfo info = beginChunk.getLineInfo();
		if(info == null) {
			return;
		}
		// prevLineInfo here is the last line the loop visited, which can differ from prevInfo when
		// lines without content were passed.
		if( isMarkerChunk(prevInfo.getLastNonBlankChunk()) ) {
			// the last chunk on the previous line is a marker
			addBeginActions(beginToken, beginChunk, prevLineInfo, description);
		} else {
			addBeginAlignment(info, beginChunk, beginToken, description);
		}
	}
		
	private void addBeginActions(final CFToken beginToken, final CFChunk beginChunk, final CFLineInfo prevInfo, final String description) {
		if(scopeTokens == null) {
			return;
		}
		// remove the 'begin' and add it at the end of the last content chunk of the previous line
		beginChunk.addAction(new CFAction(0, getBeginColumn(beginChunk), "", description));
		if(prevInfo == null) {
			return;
		}
		final CFChunk lastContentChunk = prevInfo.getLastContentChunk();
		if(lastContentChunk == null) {
			return;
		}
		addSameLineSpaceBefore(lastContentChunk);
		lastContentChunk.addAction(new CFAction(lastContentChunk.getTextLength(), 0, buildBeginText(lastContentChunk, beginToken), description));
	}
	
	private int getBeginColumn(CFChunk beginChunk) {
		if(isTernary()) {
			final CFToken colonToken = scopeTokens.peekNextToken(2);
			// Without a third scope token the whole chunk text is removed.
			if( scopeTokens.peekNextToken(3) == null ) {
				return beginChunk.getTextLength();
			}
			return colonToken.getEnd();
		}
		final CFToken beginToken = scopeTokens.peekNextToken();
		if(beginToken == null) {
			return beginChunk.getTextLength();
		}
		return beginToken.getOffset();
	}
	
	private String buildBeginText(CFChunk lastContentChunk, final CFToken beginToken) {
		// The text starts with a space so it does not fuse with the previous content.
		StringBuilder result = new StringBuilder(" " + beginToken.getText());
		if(isTernary()) {
			final CFToken someToken = scopeTokens.peekNextToken();
			final CFToken colonToken = scopeTokens.peekNextToken(2);
			// The tokens are concatenated through their string form, not their text.
			result.append(" " + someToken + " " + colonToken );
		}
		// After a marker an indent string separates the marker from the token; otherwise a single
		// space is used.
		if(lastContentChunk.hasMarker()) {
			result.append(strategy.getSourceViewerConfiguration().getLineSeparator());
		} else {
			result.append(" ");
		}
		return result.toString();
		
	}

	private void addBeginAlignment(CFLineInfo beginInfo, CFChunk beginChunk, final CFToken beginToken, final String description) {
		// add alignment on the begin line
		if(scopeTokens == null) {
			return;
		}
		if(beginInfo == null) {
			return;
		}
		final CFChunk firstCodeChunk = beginInfo.getFirstCodeChunk();
		final int startOffset = beginInfo.getStartOffset();
		// A start offset of 1 is left alone; any other leading span is replaced by one space.
		if(startOffset != 1) {
			firstCodeChunk.addAction(new CFAction(0, startOffset, " ", description ));
		}
		if(isTernary()) {
			addTernaryBegin(beginChunk, description);
		} else {
			addBeginAction(beginChunk, beginToken, description);
		}
	}

	private void addTernaryBegin(CFChunk beginChunk, String description) {
		if( scopeTokens.peekNextToken(3) == null ) {
			return;
		}
		final CFToken colonToken = scopeTokens.peekNextToken(2);
		if(colonToken == null) {
			return;
		}
		// The span from column 1 to the colon end is replaced by the indent string.
		beginChunk.addAction(new CFAction(1, colonToken.getEnd(), 0, strategy.getSourceViewerConfiguration().getLineSeparator(), description));
	}

	private void addBeginAction(CFChunk beginChunk, CFToken beginToken, String description) {
		if(scopeTokens.peekNextToken() == null) {
			return;
		}
		beginChunk.addAction(new CFAction(1, beginToken.getEnd(), 0, strategy.getSourceViewerConfiguration().getLineSeparator(), description));
	}

	/**
	 * if the 'first' is ':' then this begin is in case of a ternary operator
	 * @return true if the begin is part of a ternary operator
	 */
	private boolean isTernary() {
		final CFToken firstToken = scopeTokens.peekNextToken();
		if(firstToken == null) {
			return false;
		}
		if(! (":".equals(firstToken.getText())) ) {
			return false;
		}
		if(scopeTokens.peekNextToken(2) == null ) {
			return false;
		}
		return true;
	}

	private boolean isMarkerChunk(CFChunk chunk) {
		if(chunk == null) {
			return false;
		}
		return ((chunk.getPosition() == 3) || (chunk.getPosition() == 4));		
	}

	private void addSameLineSpaceBefore(CFChunk chunk) {
		final String text = chunk.getText();
		int extra = 0;
		// Scans leftwards from just before the marker, counting trailing spaces; off ends on the
		// last non-space character, or -1.
		int off = chunk.getTextLength() - chunk.getMarkerLength() - 1;
		while (off >= 0) {
			if( ' ' == text.charAt(off) ) {
				extra++;
				off--;
			} else {
				break;
			}
		}
		// The spaces are removed so buildBeginText controls the separator.
		if(extra != 0)
			chunk.addAction(new CFAction(off+1, extra, "", "begin same line"));
	}

	private boolean checkLineIndent(CFToken token) {
		return beginImpl.getLineIndent(token);
	}
}
