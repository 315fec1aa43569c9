/*
 * Holds the settings and running state that a formatter builds up as it walks a document's tokens:
 * line records keyed by line number, two nesting counters, an indent level, and indent and wrap
 * modes. Callers add CFLineInfo records as lines are read, then search backwards or forwards
 * through them for blank or content lines. Whitespace tokens are not edited directly; the trim and
 * compact methods queue CFAction edits on the token's CFChunk, and the expansion case is handed to
 * the partition's strategy.
 */
package ro.evvono.dvt.ui.editor.formatter.model;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;

public class CFModel {
	private boolean keepEmptyLines;
	private boolean wrapLongLines;
	private int tabSize;
	int currentLevel;
	private int lastLineNumber;
	/**
	 * Sparse map from line number to record; a line that was never added has no entry, so lookups
	 * for it return null.
	 */
	private Map<Integer, CFLineInfo> lineInfos;
	private int braceDepth;
	private int bracketDepth;
	private boolean spaceIndented;
	private int indentThreshold;
	private int excludedLine;
	private int leadingSpaces;
	private boolean wrapping;
	private int wrapColumn;
	private int startOffset;

	public CFModel(boolean keepEmptyLines, boolean wrapLongLines, int tabSize) {
		this.keepEmptyLines = keepEmptyLines;
		this.wrapLongLines = wrapLongLines;
		this.tabSize = tabSize;
		this.currentLevel = 1;
		// -1 means no line has been added yet; getLastLineInfo checks for this value.
		lastLineNumber = -1;
		lineInfos = new HashMap<Integer, CFLineInfo>();
		this.bracketDepth = 0;
		this.braceDepth = 0;
		this.spaceIndented = true;
		this.indentThreshold = 0;
		// -1 leaves every non-negative offset eligible in isAboveThreshold until setExcludedLine
		// is called.
		this.excludedLine = -1;
	}

	/**
	 * @return true for languages whose keywords and names ignore case; such models are tokenized in
	 *         lower case
	 */
	public boolean isCaseInsensitive() {
		return false;
	}

	public boolean isWrapLongLines() {
		return wrapLongLines;
	}

	public int getTabSize() {
		return tabSize;
	}

	public boolean isKeepEmptyLines() {
		return keepEmptyLines;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}
	
	public void setCurrentLevel(int level) {
		this.currentLevel = level;
	}

	public CFLineInfo getLineInfo(int lineNumber) {
		return lineInfos.get(lineNumber);
	}

	public void addLineInfo(CFLineInfo lineInfo) {
		if (lineInfo == null) {
			return;
		}
		int lineNumber = lineInfo.getLineNumber();
		if (lineNumber > lastLineNumber) {
			lastLineNumber = lineNumber;
		}
		lineInfos.put(lineNumber, lineInfo);
	}

	public int getLastLineNumber() {
		return lastLineNumber;
	}

	public CFLineInfo getLastLineInfo() {
		if (lastLineNumber == -1) {
			return null;
		}
		return lineInfos.get(lastLineNumber);
	}

	/**
	 * getBraceDepth, incrementBraceDepth and decrementBraceDepth all work on the bracketDepth
	 * field, while the bracket methods use braceDepth.
	 */
	public int getBraceDepth() {
		return bracketDepth;
	}

	public void incrementBraceDepth() {
		bracketDepth++;
	}

	public void decrementBraceDepth() {
		// When this pair's counter is already 0 and the other counter is positive, the other one
		// is lowered instead; otherwise this counter is lowered and can go below 0. Example: after
		// one incrementBracketDepth call, decrementBraceDepth takes braceDepth from 1 to 0.
		if (bracketDepth == 0 && braceDepth > 0) {
			braceDepth--;
		}
		else {
			bracketDepth--;
		}
	}
	
	public int getBracketDepth() {
		return braceDepth;
	}

	public void incrementBracketDepth() {
		braceDepth++;
	}

	public void decrementBracketDepth() {
		if (braceDepth == 0 && bracketDepth > 0) {
			bracketDepth--;
		}
		else {
			braceDepth--;
		}
	}

	public CFLineInfo findPreviousNonBlankLine(int startLine) {
		CFLineInfo result = null;
		for (int i = startLine; i>0; i--) {
			result = getLineInfo(i);
			if (result != null && result.getText().trim().length() != 0) {
				break;
			}
		}
		return result;
	}

	public CFLineInfo findPreviousNonBlankLineBefore(int lineNumber) {
		return findPreviousNonBlankLine(lineNumber - 1);
	}

	public CFLineInfo findLastNonBlankLine() {
		return findPreviousNonBlankLine(lastLineNumber);
	}

	public CFLineInfo findPreviousContentLine(int startLine) {
		CFLineInfo result = null;
		// Starts one line above startLine, so startLine itself is never returned; the result is
		// null when no earlier line has content.
		for (int i = startLine - 1; i>0; i--) {
			CFLineInfo lineInfo = getLineInfo(i);
			if (lineInfo != null && lineInfo.hasContent()) {
				result = lineInfo;
				break;
			}
		}
		return result;
	}

	public CFLineInfo findNextContentLine(int startLine) {
		CFLineInfo result = null;
		final int lastLine = getLastLineNumber();
		// Unlike the backward search, this includes startLine itself and runs up to and including
		// the last line number.
		for (int i = startLine; i<=lastLine; i++) {
			CFLineInfo lineInfo = getLineInfo(i);
			if (lineInfo != null && lineInfo.hasContent()) {
				result = lineInfo;
				break;
			}
		}
		return result;
	}

	public void setIndentMode(boolean spaceIndented, int indentThreshold) {
		// Both values change only when the mode flips; a call with the same mode and a new
		// threshold keeps the old threshold.
		if (spaceIndented != this.spaceIndented) {
			this.spaceIndented = spaceIndented;
			this.indentThreshold = indentThreshold;
		}
		
	}

	public void setExcludedLine(int excludedLine) {
		this.excludedLine = excludedLine;
	}

	public boolean isAboveThreshold(int startOffset) {
		if (startOffset == excludedLine) {
			return false;
		}
		// True only in space mode for an offset at or past the threshold: with threshold 4, offset
		// 4 gives true and 3 gives false.
		if (spaceIndented && startOffset >= this.indentThreshold) {
			return true;
		}
		else if (!spaceIndented && startOffset >= this.indentThreshold) {
			return false;
		}
		return false;
	}

	public int getLeadingSpaces() {
		return leadingSpaces;
	}

	public void setLeadingSpaces(int leadingSpaces) {
		this.leadingSpaces = leadingSpaces;
	}

	public void setWrapping(boolean wrapping, int wrapColumn) {
		this.wrapping = wrapping;
		this.wrapColumn = wrapColumn;
	}

	public boolean shouldWrap(int length) {
		// With wrapping on and wrapColumn 80, a length of 80 wraps and 79 does not.
		if (this.wrapping && length >= this.wrapColumn) {
			return true;
		}
		else if (!this.wrapping && length == this.wrapColumn-1) {
			return true;
		}
		else if (!this.wrapping && length >= this.wrapColumn) {
			return false;
		}
		return false;
	}

	/**
	 * Sets the document offset at which the model's first partition starts.
	 */
	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	/**
	 * Deletes a whitespace token that ends its line, keeping the line break.
	 */
	public void trimEndOfLineWhitespace(CFToken token) {
		if (token == null || token.getType() != CFToken.TYPE_WHITESPACE) {
			return;
		}
		CFChunk chunk = token.getChunk();
		if (chunk == null || !chunk.hasMarker()) {
			return;
		}
		int contentEnd = chunk.getContentLength();
		// The token end is clipped to the chunk's content length, and an edit is queued only when
		// the token reaches exactly that end and is not empty. Example: with content length 10, a
		// token from 7 to 12 gives a deletion at 7 of length 3.
		int end = Math.min(token.getEnd(), contentEnd);
		if (end != contentEnd || end <= token.getOffset()) {
			return;
		}
		chunk.addAction(new CFAction(token.getOffset(), end - token.getOffset(), "", CFAction.TRIM_END_OF_LINE_WHITESPACE));
	}

	/**
	 * Reduces whitespace between two tokens of a code line to one space; indentation and
	 * whitespace at the end of a line are left alone.
	 */
	public void compactWhitespace(CFToken token) {
		if (token == null || token.getType() != CFToken.TYPE_WHITESPACE) {
			return;
		}
		CFChunk chunk = token.getChunk();
		if (chunk == null || chunk.getPosition() != 1) {
			return;
		}
		// Whitespace at offset 0 of a chunk that starts its line is indentation, so it is kept.
		if (token.getOffset() == 0 && chunk.isFirstInLine()) {
			return;
		}
		int end = Math.min(token.getEnd(), chunk.getContentLength());
		int length = end - token.getOffset();
		if (end >= chunk.getContentLength() || length <= 0) {
			return;
		}
		// A lone space is already compact, so no action is queued; three spaces at offset 4 become
		// the action (4, 3, " ").
		if (length > 1 || token.getText().charAt(0) != ' ') {
			chunk.addAction(new CFAction(token.getOffset(), length, " ", CFAction.COMPACT_WHITESPACE));
		}
	}

	/**
	 * Lets the token's strategy fix the whitespace that follows a code marker inside an expansion.
	 */
	public void fixWhitespaceAfterCodeMarkerInExpansion(CFToken token) {
		// Each link from token to strategy is checked, so a token without a chunk, partition or
		// strategy is ignored.
		if (token == null || token.getChunk() == null || token.getChunk().getPartition() == null
				|| token.getChunk().getPartition().getStrategy() == null) {
			return;
		}
		token.getChunk().getPartition().getStrategy().fixWhitespaceAfterCodeMarkerInExpansion(token);
	}

}
