package ro.evvono.dvt.ui.editor.formatter.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVToken;

/**
 * One line of formatter output, made of ordered chunks plus indentation, block and alignment
 * state. Identity is the line number alone, so equals and hashCode ignore the chunks.
 */
public class CFLineInfo {
	private final int lineNumber;
	private final int startOffset;
	private List<CFChunk> chunks;
	private int indent;
	
	private boolean ignored;
	private boolean joined;
	private boolean wrapped;
	private boolean closed;
	private boolean enabled = true;
	public boolean forced = false;
	public boolean aligned = false;
	public int forcedIndent = -1;

	private boolean inBlock = false;
	private int blockOffset = 0;
	private int blockWidth;
	private int consumedWidth;
	private CFChunk anchorChunk;
	private List<CFVToken> tokens;
	private boolean finished;
	private int lastIndent;
	private int totalShift;
	
	public CFLineInfo(int lineNumber, int startOffset) {
		this.lineNumber = lineNumber;
		this.startOffset = startOffset;
		this.chunks = new ArrayList<CFChunk>();
	}
	
	/**
	 * Two infos with the same line number are equal whatever their chunks hold, which matches
	 * hashCode returning the line number.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof CFLineInfo)) {
			return false;
		} else {
			CFLineInfo lineInfo = (CFLineInfo) obj;
			if (lineNumber == lineInfo.lineNumber) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return lineNumber;
	}
	
	@Override
	public String toString() {
		return getText();
	}
	
	public int getLineNumber() {
		return lineNumber;
	}
	
	public int getStartOffset() {
		return startOffset;
	}
	
	public CFChunk getFirstChunk() {
		if (chunks == null || chunks.isEmpty()) {
			return null;
		}
		return chunks.get(0);
	}
	
	public CFChunk getLastChunk() {
		if (chunks == null || chunks.isEmpty()) {
			return null;
		}
		return chunks.get(chunks.size()-1);
	}

	/**
	 * Scans from the end, skipping null chunks and chunks whose text is null or only whitespace.
	 * Returns null when none has content.
	 */
	public CFChunk getLastNonBlankChunk() {
		if (chunks == null || chunks.isEmpty()) {
			return null;
		}
		for (int i = chunks.size()-1; i>=0; i--) {
			final CFChunk chunk = chunks.get(i);
			if(chunk == null) {
				continue;
			}
			final String text = chunk.getText();
			if (text != null && !text.trim().isEmpty()) {
				return chunk;
			}
		}
		return null;
	}
	/**
	 * Like getLastNonBlankChunk, but also skips chunks at positions 3 and 4, so trailing chunks at
	 * those positions never count as content.
	 */
	public CFChunk getLastContentChunk() {
		if (chunks == null || chunks.isEmpty()) {
			return null;
		}
		for (int i = chunks.size()-1; i>=0; i--) {
			final CFChunk chunk = chunks.get(i);
			if(chunk == null || chunk.getPosition() == 3 
					|| chunk.getPosition() == 4) {
				continue;
			}
			final String text = chunk.getText();
			if (text != null && !text.trim().isEmpty()) {
				return chunk;
			}
		}
		return null;
	}

	
	public boolean hasPreviousMarker(CFChunk chunk) {
		CFChunk prevChunk = getPreviousChunk(chunk);
		if (prevChunk == null) {
			return false;
		}
		else if (prevChunk.getPosition() == 4) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns the chunk just before the given one, or null if it is first. A null entry also ends
	 * the scan. If the chunk is absent, the result is the last chunk seen before the scan ends.
	 */
	public CFChunk getPreviousChunk(CFChunk chunk) {
		CFChunk result = null;
		if (chunks == null) {
			return result;
		}
		for (CFChunk iterated : chunks) {
			if (iterated == null || iterated == chunk) {
				break;
			}
			result = iterated;
		}
		return result;
	}

	/**
	 * Mirror of getPreviousChunk: scans backwards and returns the chunk just after the given one,
	 * or null if it is last.
	 */
	public CFChunk getNextChunk(CFChunk chunk) {
		CFChunk result = null;
		if (chunks == null) {
			return result;
		}
		for (int i = chunks.size()-1; i>=0; i--) {
			final CFChunk iterated = chunks.get(i);
			if (iterated == null || iterated == chunk) {
				break;
			}
			result = iterated;
		}
		return result;
	}

	public CFChunk getFirstCodeChunk() {
		final CFChunk firstChunk = getFirstChunk();
		if (firstChunk != null 
				&& firstChunk.getPosition() == 2
				&& firstChunk.hasChanged() 
				){
			if (!firstChunk.hasTag("codeMarkerInExpansion")) {
				return null;
			}

		}
		return firstChunk;
	}

	public boolean endsWithMarker() {
		CFChunk firstChunk = getFirstChunk();
		if (firstChunk != null && firstChunk.hasChanged()) {
			return true;
		}
		return false;
	}
	
	public boolean isIgnored() {
		return ignored;
	}
	
	public void setIgnored() {
		this.ignored = true;
	}
	
	public boolean isJoined() {
		return joined;
	}
	
	public void setJoined() {
		this.joined = true;
	}

	public void addChunk(CFChunk chunk) {
		chunks.add(chunk);
	}
	
	public void setIndent(int indent) {
		this.indent = indent;
	}

	/**
	 * Chunks are joined in list order. Every offset computed from getText assumes this order.
	 */
	public String getText() {
		String text = "";
		if (chunks == null) {
			return text;
		}
		for (CFChunk chunk : chunks) {
			text += chunk.getText();
		}
		return text;
	}

	/**
	 * Offset where the last chunk's marker starts within the whole line text. With 20 characters
	 * of text and a 5-character marker this gives 15. Returns -1 when the last chunk has no
	 * marker.
	 */
	public int getLastChunkOffset() {
		CFChunk lastChunk = getLastChunk();
		if (lastChunk != null && lastChunk.hasMarker()) {
			return getText().length() - lastChunk.getMarkerLength();
		}
		else {
			return -1;
		}
	}
	
	public int getLastChunkEndOffset() {
		CFChunk lastChunk = getLastChunk();
		if (lastChunk != null && lastChunk.hasMarker()) {
			return getText().length() - lastChunk.getMarkerLength() - getStartOffset();
		}
		else {
			return -1;
		}
	}
	
	public boolean hasContent() {
		if (chunks == null) {
			return false;
		}
		for (CFChunk chunk : chunks) {
			if (chunk.getPosition() == 3 
					|| chunk.getPosition() == 4) {
				continue;
			}
			String text = chunk.getText().trim();
			if (!text.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts spaces leftwards from just before the marker, first skipping the anchor padding. With
	 * the marker at 15 and padding 3, the scan starts at index 11. If there is no marker the start
	 * index is negative, the loop never runs and the count is 0.
	 */
	public int countSpacesBeforeLastChunk() {
		int count = 0;
		String text = getText();
		for (int i=getLastChunkOffset() - 1 - getAnchorPadding(); i >= 0; i--) {
			char ch = text.charAt(i);
			if (' ' == ch) {
				count++;
			} else {
				break;
			}
		}
		return count;
	}

	/**
	 * Starting with the specified offset and chunk, counts the opening/closing
	 * braces encountered in code chunks until a matching close brace is found.
	 * @param startIndex
	 * @param chunk
	 * @return the offset of the matching brace, or -1 if none is found
	 */
	public int findClosingBraceOffset(int startIndex, CFChunk chunk) {
		if (chunks == null) {
			return -1;
		}
		int openBracketCount = 0;
		int index = startIndex;
		boolean chunkFound = false;
		for (CFChunk iteratedChunk : chunks) {
			if (iteratedChunk == null) {
				continue;
			}
			// Counting starts at the given chunk; chunks before it are skipped.
			if (!chunkFound && chunk == iteratedChunk) {
				chunkFound = true;
			} else if(!chunkFound) {
				continue;
			} 
			// Only chunks at position 1 are searched for braces.
			if (iteratedChunk.getPosition() != 1) {
				continue;
			}
			String chunkText = iteratedChunk.getText();
			if (chunkText == null) {
				continue;
			}
			// startIndex applies only to the first searched chunk; index is reset to 0 after each
			// chunk.
			for (int i=index; i<chunkText.length(); i++) {
				char ch = chunkText.charAt(i);
				if ('}' == ch) {
					openBracketCount--;
					// A count of -1 means a close brace with no matching open brace after the
					// start point.
					if (openBracketCount == -1) {
						index = i + iteratedChunk.getLength() + 1;
						return index;
					}
				}
				else if ('{' == ch) {
					openBracketCount++;
				}
			}
			index = 0;
		}
		return -1;
	}

	/**
	 * Walks chunks from the end, removing spaces before each chunk's marker. A chunk made only of
	 * spaces is trimmed and the walk moves on to the previous chunk. The walk stops at the first
	 * non-space character. The anchor chunk is never touched, so its padding keeps its width.
	 */
	public void trimTrailingWhitespace() {
		if (chunks == null) {
			return;
		}
		boolean stop = false;
		for (int i = chunks.size() - 1; i>=0; i--) {
			CFChunk chunk = chunks.get(i);
			if (chunk == null) {
				continue;
			}
			if (anchorChunk != null && anchorChunk == chunk) {
				// anchor chunks are off limits
				continue;
			}
			int removed = 0;
			final String text = chunk.getText();
			int j=chunk.getTextLength() - chunk.getMarkerLength() - 1;
			for (; j>=0; j--) {
				char ch = text.charAt(j);
				if (' ' == ch) {
					removed++;
				} else {
					stop = true;
					break;
				}
			}
			if (removed != 0) {
				// j stopped one before the first removed space, so the removal starts at j+1.
				chunk.addAction(new CFAction(j+1, removed, "", "wrap trim end of line"));
			}
			if (stop) {
				return;
			}
		}
	}

	public boolean isBlankBefore(CFChunk chunk) {
		if (chunks == null) {
			return true;
		}
		for (CFChunk iterated : chunks) {
			if (iterated == null || iterated == chunk) {
				break;
			}
			if (!iterated.getText().trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public boolean isBlankBeforeIgnoringMarkers(CFChunk chunk) {
		if (chunks == null) {
			return true;
		}
		for (CFChunk iterated : chunks) {
			if (iterated == null || iterated == chunk) {
				break;
			}
			if (!iterated.hasTag("codeMarkerInExpansion")){
				if (!iterated.getText().trim().isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}

	public int getWidthBefore(CFChunk chunk) {
		int width = 0;
		if (chunks == null) {
			return width;
		}
		for (CFChunk iterated : chunks) {
			if (iterated == null || iterated == chunk) {
				break;
			}
			width += iterated.getTextLength();
		}
		return width;
	}

	public boolean startsWithChar(char ch) {
		String text = getText().trim();
		if (text != null && !text.isEmpty() && text.charAt(0) == ch) {
			return true;
		}
		return false;
	}

	public boolean endsWithChar(char ch) {
		String text = getText().trim();
		if (text != null && !text.isEmpty() && text.charAt(text.length()-1) == ch) {
			return true;
		}
		return false;
	}

	public boolean endsWithAnyOf(Set<Character> characters) {
		if (characters == null) {
			return false;
		}
		String text = getText().trim();
		if (text != null && !text.isEmpty()
				&& characters.contains(text.charAt(text.length()-1))) {
			return true;
		}
		return false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setForced() {
		this.forced = true;
	}

	public boolean isForced() {
		return forced;
	}

	public boolean isAligned() {
		return aligned;
	}
	
	public void setAligned() {
		this.aligned = true;
	}

	public void clearAligned() {
		this.aligned = false;
	}

	/**
	 * A line whose first chunk changed gets indent 0 unless it is inside a block. Otherwise a
	 * forced indent wins, and a negative level is clamped to 0.
	 */
	public int resolveIndent(int level) {
		if(endsWithMarker() && !isInBlock()) {
			return 0;
		} else if (forcedIndent != -1) {
			return forcedIndent;
		} else {
			return Math.max(level, 0);
		}
	}

	public int getEffectiveIndent() {
		//block indentation
		if (forcedIndent != -1) {
			return forcedIndent;
		}
		return indent;
	}

	public boolean isInBlock() {
		return inBlock;
	}
	
	public int getBlockOffset() {
		return blockOffset;
	}

	/**
	 * Resets the width counters, so getRemainingWidth measures only from this block's start.
	 */
	public void startBlock(int blockOffset, int indent) {
		this.inBlock = true;
		this.blockOffset = blockOffset;
		this.blockWidth = 0;
		this.consumedWidth = 0;
		this.forcedIndent = indent;
	}

	/**
	 * With block width 40, 12 consumed and anchor padding 3, this leaves 25. It can go negative.
	 */
	public int getRemainingWidth() {
		return blockWidth - consumedWidth - getAnchorPadding();
	}

	public void setBlockWidth(int width, int indent) {
		this.blockWidth = width;
		this.forcedIndent = indent;
	}

	public void addConsumed(int consumed) {
		this.consumedWidth += consumed;
	}

	public void setAnchorChunk(CFChunk currentChunk) {
		this.anchorChunk = currentChunk;
	}
	
	public int getAnchorPadding() {
		if (anchorChunk != null) {
			return anchorChunk.getTextLength() - anchorChunk.getMarkerLength();
		}
		return 0;
	}

	public void addToken(CFVToken token) {
		if (tokens == null) {
			tokens = new ArrayList<CFVToken>();
		}
		tokens.add(token);
	}

	public int getTokenCount() {
		if (tokens == null) {
			return 0;
		}
		return tokens.size();
	}

	/**
	 * Only tokens after index are shifted; the token at index itself is not.
	 */
	public void updateTokensFrom(int index, int shift) {
		if (tokens == null) {
			return;
		}
		for (int i = index + 1; i<tokens.size(); i++) {
			CFVToken token = tokens.get(i);
			if (token == null) {
				continue;
			}
			token.shift(shift);
		}
	}

	/**
	 * Returns at most count tokens, or an empty list when none were added.
	 */
	public List<CFVToken> getLeadingTokens(int count) {
		List<CFVToken> leadingTokens = new ArrayList<CFVToken>();
		if (tokens != null) {
			for (int i = 0; i < Math.min(count, tokens.size()); i++) {
				leadingTokens.add(tokens.get(i));
			}
		}
		return leadingTokens;
	}

	public boolean isFinished() {
		return finished;
	}
	
	public void setFinished() {
		this.finished = true;
	}

	/**
	 * Returns the last chunk whose end is at or before the offset. This assumes chunks are ordered
	 * by end. Returns null when the first chunk already ends past the offset.
	 */
	public CFChunk findChunkAtOffset(int chunkOffset) {
		if (chunks == null) {
			return null;
		}
		CFChunk result = null;
		for (CFChunk chunk : chunks) {
			if (chunk == null) {
				continue;
			}
			if (chunk.getEnd() > chunkOffset) {
				break;
			}
			result = chunk;
		}
		return result;
	}

	public void setClosed(boolean doClose) {
		this.closed = doClose;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setWrapped(boolean isWrapped) {
		this.wrapped = isWrapped;
	}

	public boolean isWrapped() {
		return wrapped;
	}

	public void setLastIndent(int lastIndent) {
		this.lastIndent = lastIndent;
	}

	public int getLastIndent() {
		return lastIndent;
	}

	public void addShift(int shift) {
		this.totalShift += shift;
	}

	public int getTotalShift() {
		return totalShift;
	}
}
