/*
 * Holds one token of the whitespace parser together with the layout around it. The text and
 * position fields are final and set by the constructor; the zone, the neighbour offsets, the
 * whitespace counts and the line-edge flags are filled in by the parser afterwards through the
 * setters. Many getters are aliases that read the same field under another name, so callers
 * written with different naming habits see identical data. The derived queries (isComment,
 * isBlockEnd, isLineContinuation, getWhitespaceAfter) combine these fields and are only as current
 * as the last setter calls.
 */
package ro.evvono.vlogdt.linter.utils;

import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser.ZoneType;

/**
 * One token found by {@link SVTBWhitespaceParser}: its text, zone, position in the file and the
 * whitespace around it on its line. Offsets are 0-based, line numbers 1-based. The previous and
 * next offsets link the tokens of a file; -1 marks that there is none. Spaces and tabs after a
 * token stay -1 until the parser has seen what follows it.
 */
public class LiteralToken {

	private final String text;
	private final int offset;
	private final int offsetInLine;
	private final int lineNumber;
	/**
	 * Every token starts in the code zone. The comment queries, isBlockEnd and isLineContinuation
	 * read this field, so they give code answers until setZone is called.
	 */
	private ZoneType zone = ZoneType.CODE;
	private int prevOffset = -1;
	private int nextOffset = -1;
	private short spacesBefore;
	private short tabsBefore;
	/**
	 * -1 means the parser has not yet seen what follows the token. getWhitespaceAfter counts it as
	 * 0, while the raw getters return it unchanged.
	 */
	private short spacesAfter = -1;
	private short tabsAfter = -1;
	/**
	 * The two line flags are plain booleans set by the parser. Every "first on line" and "newline
	 * before/after" getter below reads one of them, so getNewlinesAfter can only report 0 or 1.
	 */
	private boolean lineFirst;
	private boolean lineLast;

	protected LiteralToken(String text, int offset, int offsetInLine, int lineNumber) {
		this.text = text;
		this.offset = offset;
		this.offsetInLine = offsetInLine;
		this.lineNumber = lineNumber;
	}

	/**
	 * The token list mode and the map mode of the parser keep the same token data, so both make
	 * the same kind of token.
	 */
	public static LiteralToken create(boolean tokenListMode, String text, int offset, int offsetInLine, int lineNumber) {
		return new LiteralToken(text, offset, offsetInLine, lineNumber);
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return text;
	}

	public String getStringToken() {
		return text;
	}

	public int getLength() {
		// A null text counts as length 0, so getEndOffset then equals the start offset and
		// getLineSpan loops zero times.
		return text == null ? 0 : text.length();
	}

	public int getOffset() {
		return offset;
	}

	public int getStartOffset() {
		return offset;
	}

	public int getPosition() {
		return offset;
	}

	public int getEndOffset() {
		// The end is exclusive: a token "wire" at offset 10 gives 14.
		return offset + getLength();
	}

	public int getOffsetInLine() {
		return offsetInLine;
	}

	public int getColumn() {
		return offsetInLine;
	}

	public int getStartColumn() {
		return offsetInLine;
	}

	public int getLineOffset() {
		return offsetInLine;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getLine() {
		return lineNumber;
	}

	public int getStartLine() {
		return lineNumber;
	}

	/** the number of line breaks inside the token (multi-line comments and continued strings) */
	public int getLineSpan() {
		int span = 0;
		// Counts '\n' characters only: "a\r\nb" spans one line, while a lone '\r' break is not
		// counted.
		for (int i = 0; i < getLength(); i++) {
			if (text.charAt(i) == '\n') {
				span++;
			}
		}
		return span;
	}

	public ZoneType getZone() {
		return zone;
	}

	public ZoneType getZoneType() {
		return zone;
	}

	public int getType() {
		// Returns the ordinal of the zone constant, so the number depends on the declaration order
		// of ZoneType.
		return zone.ordinal();
	}

	public void setZone(ZoneType zone) {
		this.zone = zone;
	}

	public boolean isComment() {
		return zone == ZoneType.SINGLE_COMMENT || zone == ZoneType.MULTILINE_COMMENT;
	}

	public boolean isInComment() {
		return isComment();
	}

	public boolean isLineComment() {
		return zone == ZoneType.SINGLE_COMMENT;
	}

	public boolean isMultiLineComment() {
		return zone == ZoneType.MULTILINE_COMMENT;
	}

	public boolean isWhitespace() {
		// String.isBlank also holds for the empty string and for text made only of whitespace
		// characters, so such tokens count as whitespace, as null text does.
		return text == null || text.isBlank();
	}

	/** a comment whose text holds the formatter skip marker */
	public boolean isSkipped() {
		// The marker may stand anywhere in the comment text. A code token that contains it is
		// never skipped.
		return isComment() && text != null && text.contains("@formatter:skip");
	}

	/** an end keyword or directive: end, endmodule, `endif ... */
	public boolean isBlockEnd() {
		// A prefix test on code tokens only: endmodule, endcase and `endif all pass one of the two
		// startsWith checks, while a comment starting with "end" does not.
		return zone == ZoneType.CODE && text != null && (text.startsWith("end") || text.startsWith("`end"));
	}

	/** a backslash that continues the line (macro bodies) */
	public boolean isLineContinuation() {
		// Requires lineLast, so a trailing backslash followed by another token on the same line is
		// not a continuation.
		return zone == ZoneType.CODE && text != null && text.endsWith("\\") && lineLast;
	}

	public int getPrevOffset() {
		return prevOffset;
	}

	public void setPrevOffset(int prevOffset) {
		this.prevOffset = prevOffset;
	}

	public int getNextOffset() {
		return nextOffset;
	}

	/** the start offset of the next token; tokens by offset map it to that token */
	public int getIndex() {
		return nextOffset;
	}

	public void setNextOffset(int nextOffset) {
		this.nextOffset = nextOffset;
	}

	public short getSpacesBefore() {
		return spacesBefore;
	}

	public short getNoSpacesBefore() {
		return spacesBefore;
	}

	public short getLeadingSpaces() {
		return spacesBefore;
	}

	public short getSpaceCount() {
		return spacesBefore;
	}

	public short getNofSpaces() {
		return spacesBefore;
	}

	/** the spaces before a token that is first on its line */
	public short getIndentation() {
		return spacesBefore;
	}

	public int getIndent() {
		// A tab counts as one, like a space: 4 spaces and 1 tab give 5.
		return spacesBefore + tabsBefore;
	}

	public void setSpacesBefore(short spacesBefore) {
		this.spacesBefore = spacesBefore;
	}

	public short getTabsBefore() {
		return tabsBefore;
	}

	public short getLeadingTabs() {
		return tabsBefore;
	}

	public short getTabCount() {
		return tabsBefore;
	}

	public void setTabsBefore(short tabsBefore) {
		this.tabsBefore = tabsBefore;
	}

	public int getWhitespaceBefore() {
		return spacesBefore + tabsBefore;
	}

	public boolean hasLeadingWhitespace() {
		return getWhitespaceBefore() > 0;
	}

	public short getSpacesAfter() {
		return spacesAfter;
	}

	public short getNoSpacesAfter() {
		return spacesAfter;
	}

	public short getTrailingSpaces() {
		return spacesAfter;
	}

	public short getNofTrailingSpaces() {
		return spacesAfter;
	}

	public void setSpacesAfter(short spacesAfter) {
		this.spacesAfter = spacesAfter;
	}

	public short getTabsAfter() {
		return tabsAfter;
	}

	public short getTrailingTabs() {
		return tabsAfter;
	}

	public short getNofTrailingTabs() {
		return tabsAfter;
	}

	public void setTabsAfter(short tabsAfter) {
		this.tabsAfter = tabsAfter;
	}

	public int getWhitespaceAfter() {
		// The -1 "not yet known" values count as 0: spacesAfter -1 and tabsAfter 2 give 2.
		return Math.max(spacesAfter, 0) + Math.max(tabsAfter, 0);
	}

	public boolean isLineFirst() {
		return lineFirst;
	}

	public boolean isFirstOnLine() {
		return lineFirst;
	}

	public boolean isFirstTokenOnLine() {
		return lineFirst;
	}

	public boolean isLineStart() {
		return lineFirst;
	}

	public boolean isOnNewLine() {
		return lineFirst;
	}

	public boolean hasNewlineBefore() {
		return lineFirst;
	}

	public boolean hasLineBreakBefore() {
		return lineFirst;
	}

	public boolean hasLeadingLineBreak() {
		return lineFirst;
	}

	public void setLineFirst(boolean lineFirst) {
		this.lineFirst = lineFirst;
	}

	public boolean isLineLast() {
		return lineLast;
	}

	public boolean isLastOnLine() {
		return lineLast;
	}

	public boolean isLastTokenOnLine() {
		return lineLast;
	}

	public boolean hasNewlineAfter() {
		return lineLast;
	}

	public boolean hasLineBreakAfter() {
		return lineLast;
	}

	public boolean hasTrailingLineBreak() {
		return lineLast;
	}

	public int getNewlinesAfter() {
		return lineLast ? 1 : 0;
	}

	public void setLineLast(boolean lineLast) {
		this.lineLast = lineLast;
	}

	public boolean isOnlyTokenOnLine() {
		return lineFirst && lineLast;
	}

	@Override
	public String toString() {
		return text;
	}
}
