package ro.evvono.dvt.ui.editor.formatter.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVToken;

/**
 * Placeholder for runtime data for one line of source code. Manages a group of {@link CFChunk}'s and a group of
 * {@link CFVToken}'s.
 */
public class CFLineInfo {

    /**
     * The offset of the line.
     */
    private final int offset;

    /**
     * The length of the line.
     */
    private final int length;

    /**
     * The data chunks into which the line is divided.
     */
    private List<CFChunk> chunks;

    /**
     * The line indent.
     */
    private int indent;

    /**
     * Line closed flag.
     */
    private boolean closed;

    /**
     * Line pinned flag.
     */
    private boolean pinned;

    /**
     * Marks line as forced.
     */
    private boolean forced;

    /**
     * Ignore-next flag.
     */
    private boolean ignoreNext;

    /**
     * Tokens that were added to this line.
     */
    private List<CFVToken> tokens;

    /**
     * Constructor. Sets some initial defaults.
     *
     * @param offset offset of the line
     * @param length length of this line
     */
    public CFLineInfo(int offset, int length) {
        this.offset = offset;
        this.length = length;
        this.chunks = new ArrayList<>();
    }

    /**
     * Two lines are equal whenever their offsets match, whatever their chunks, flags or length.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof CFLineInfo)) {
            return false;
        }
        CFLineInfo otherLineInfo = (CFLineInfo) other;
        if (offset == otherLineInfo.offset) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares only the offset.
        return offset;
    }

    @Override
    public String toString() {
        return getText();
    }

    /**
     * Gets line offset.
     *
     * @return Line offset.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Gets line length.
     *
     * @return Line length.
     */
    public int getLength() {
        return length;
    }

    /**
     * Gets the first chunk in line.
     *
     * @return First chunk in line or null if no chunks available.
     */
    public CFChunk getFirstChunk() {
        if (chunks == null || chunks.isEmpty()) {
            return null;
        }

        return chunks.get(0);
    }

    /**
     * Gets the last chunk in line.
     *
     * @return Last chunk in line or null if no chunks available.
     */
    public CFChunk getLastChunk() {
        if (chunks == null || chunks.isEmpty()) {
            return null;
        }

        return chunks.get(chunks.size() - 1);
    }

    /**
     * Gets the last non-blank chunk in line.
     *
     * @return Last non-blank chunk in line or null if no chunks available.
     */
    public CFChunk getLastNonBlankChunk() {
        if (chunks == null || chunks.isEmpty()) {
            return null;
        }

        // Scans from the end so the rightmost non-blank chunk wins; null chunks and null text are
        // skipped.
        for (int n = chunks.size() - 1; n >= 0; --n) {
            CFChunk ock = chunks.get(n);

            if (ock == null) {
                continue;
            }

            String chunkText = ock.getText();

            if (chunkText == null) {
                continue;
            }

            chunkText = chunkText.trim();

            if (!chunkText.isEmpty()) {
                return ock;
            }
        }

        return null;
    }

    /**
     * Gets the last non-blank chunk in line whose type is neither 3 nor 4.
     *
     * @return Last non-blank chunk marked as code chunk in line or null if no chunks available.
     */
    public CFChunk getLastCodeChunk() {
        if (chunks == null || chunks.isEmpty()) {
            return null;
        }

        // Like getLastNonBlankChunk but also skips chunks of type 3 or 4.
        for (int n = chunks.size() - 1; n >= 0; --n) {
            CFChunk ock = chunks.get(n);

            if (ock == null) {
                continue;
            }

            if ((ock.getPosition() == 3) || (ock.getPosition() == 4)) {
                continue;
            }

            String chunkText = ock.getText();

            if (chunkText == null) {
                continue;
            }

            chunkText = chunkText.trim();

            if (!chunkText.isEmpty()) {
                return ock;
            }
        }

        return null;
    }

    /**
     * Checks whether a chunk is immediately preceded by a chunk of type 4.
     *
     * @param ock Chunk.
     * @return True if the chunk is immediately preceded by a chunk of type 4.
     */
    public boolean isPrecededByClosingChunk(CFChunk ock) {
        CFChunk prevOck = getPreviousChunk(ock);

        if (prevOck == null) {
            return false;
        }

        if (prevOck.getPosition() == 4) {
            return true;
        }

        return false;
    }

    /**
     * Gets chunk immediately preceding the specified chunk.
     *
     * @param ock Chunk.
     * @return Previous chunk in line.
     */
    public CFChunk getPreviousChunk(CFChunk ock) {
        // Returns null when the chunk is first, when it is not found before a null entry, or when
        // the list is empty.
        CFChunk ret = null;

        if (chunks == null) {
            return ret;
        }

        // Stops at the first null entry, so chunks after a null are never considered; if ock is
        // absent the last chunk before that point is returned.
        for (CFChunk nextOck : chunks) {
            if (nextOck == null) {
                break;
            }

            if (nextOck == ock) {
                break;
            }

            ret = nextOck;
        }

        return ret;
    }

    /**
     * Gets chunk immediately after the specified chunk.
     *
     * @param ock Chunk.
     * @return Next chunk in line.
     */
    public CFChunk getNextChunk(CFChunk ock) {
        CFChunk nextOck = null;

        if (chunks == null) {
            return nextOck;
        }

        // Walks backwards so the chunk seen last before reaching ock is the one right after it;
        // null if ock is last.
        for (int n = chunks.size() - 1; n >= 0; --n) {
            CFChunk tmpOck = chunks.get(n);

            if (tmpOck == null) {
                break;
            }

            if (tmpOck == ock) {
                break;
            }

            nextOck = tmpOck;
        }

        return nextOck;
    }

    /**
     * Gets the first chunk of the line, unless it is a special chunk of type 2 that is not marked as a code marker in
     * expansion.
     *
     * @return First chunk, or null if it is such a special chunk.
     */
    public CFChunk getFirstChunkOutsideExpansion() {
        CFChunk ock = getFirstChunk();
        CFChunk ret = ock;

        // Only a special first chunk of type 2 can be suppressed; any other first chunk is
        // returned as is.
        if ((ock != null) && (ock.getPosition() == 2) && (ock.isChanged())) {
            ret = ock;

            if (!ret.hasTag("codeMarkerInExpansion")) {
                ret = null;
            }
        }

        return ret;
    }

    /**
     * Gets whether first chunk in line is special.
     *
     * @return True if first chunk is special.
     */
    public boolean isFirstChunkSpecial() {
        boolean ret = false;
        CFChunk ock = getFirstChunk();

        if ((ock != null) && ock.isChanged()) {
            ret = true;
        }

        return ret;
    }

    /**
     * Gets whether the line is closed.
     *
     * @return True if the line is closed, false if the line is open.
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Marks the line as closed.
     */
    public void close() {
        closed = true;
    }

    /**
     * Gets whether the line is pinned.
     *
     * @return True if line is pinned.
     */
    public boolean isPinned() {
        return pinned;
    }

    /**
     * Marks the line as pinned.
     */
    public void pin() {
        pinned = true;
    }

    /**
     * Adds a chunk to the line.
     *
     * @param ock Chunk.
     */
    public void addChunk(CFChunk ock) {
        chunks.add(ock);
    }

    /**
     * Sets line indent.
     *
     * @param indent Line indent.
     */
    public void setIndent(int indent) {
        this.indent = indent;
    }

    /**
     * Gets text in the line. All chunks in the line are concatenated to yield the line text.
     *
     * @return Line text.
     */
    public String getText() {
        String ret = "";

        if (chunks == null) {
            return ret;
        }

        for (CFChunk ock : chunks) {
            // Each chunk's text is concatenated in order; a null chunk would throw here, unlike
            // the search methods that skip nulls.
            ret += ock.getText();
        }

        return ret;
    }

    /**
     * Gets last chunk start position in line.
     *
     * @return Last chunk start position, relative to start of line, or -1.
     */
    public int getLastChunkStart() {
        CFChunk ock = getLastChunk();

        if ((ock != null) && (ock.hasMarker())) {
            // Subtracts the last chunk's getMarkerLength() from the full text length, e.g. text 20 and getMarkerLength() 5
            // gives 15.
            return getText().length() - ock.getMarkerLength();
        }

        return -1;
    }

    /**
     * Gets last chunk end position in line.
     *
     * @return Last chunk end position relative to end of line, or -1.
     */
    public int getLastChunkEnd() {
        CFChunk ock = getLastChunk();

        if ((ock != null) && (ock.hasMarker())) {
            // Same as getLastChunkStart minus the line length; returns -1 rather than a position
            // when the last chunk is missing or hasMarker() is false.
            return getText().length() - ock.getMarkerLength() - getLength();
        }

        return -1;
    }

    /**
     * Checks whether the line has non-blank chunks of a type other than 3 or 4 in it.
     *
     * @return True if line contains such non-blank chunks.
     */
    public boolean hasNonBlankChunk() {
        if (chunks == null) {
            return false;
        }

        for (CFChunk ock : chunks) {
            if (ock.getPosition() == 3) {
                continue;
            }

            if (ock.getPosition() == 4) {
                continue;
            }

            // Unlike the other searches, null chunks and null text are not skipped here.
            String text = ock.getText().trim();
            if (text.isEmpty()) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Gets count of trailing spaces in line.
     *
     * @return Trailing space count.
     */
    public int getTrailingSpaceCount() {
        int ret = 0;

        String text = getText();

        // Counts spaces backwards from just before the last chunk start, excluding the expansion
        // chunk width; stops at the first non-space. If the start is -1 the loop does not run and
        // the count is 0.
        for (int p = getLastChunkStart() - 1 - getExpansionChunkWidth(); p >= 0; p--) {
            if (' ' == text.charAt(p)) {
                ret++;
            } else {
                break;
            }
        }

        return ret;
    }

    /**
     * Finds the position in the line where an open brace is closed.
     *
     * @param startPosition Start position in line for finding closing brace.
     * @param ockStart      Chunk in line, in which to start search.
     * @return Position of closing brace, or -1 if brace closing could not be found.
     */
    public int findClosingBrace(int startPosition, CFChunk ockStart) {
        if (chunks == null) {
            return -1;
        }

        int braceCount = 0;
        boolean storing = false;

        for (CFChunk ock : chunks) {
            if (ock == null) {
                continue;
            }

            // Searching begins at ockStart; chunks before it are ignored, and nothing is found if
            // ockStart is not in the line.
            if ((storing == false) && (ockStart == ock)) {
                storing = true;
            }

            if (!storing) {
                continue;
            }

            // Only chunks of type 1 are scanned for braces.
            if (ock.getPosition() != 1) {
                continue;
            }

            String text = ock.getText();

            if (text == null) {
                continue;
            }

            // startPosition applies only to the first scanned chunk; it is reset to 0 afterwards.
            for (int p = startPosition; p < text.length(); p++) {
                char ch = text.charAt(p);

                if ('{' == ch) {
                    braceCount++;
                } else if ('}' == ch) {
                    braceCount--;

                    // -1 means a closing brace with no matching open brace since the start, i.e.
                    // the brace that closes the one already open.
                    if (braceCount == -1) {
                        // Converts the index in the chunk to a line position using the chunk's getLength()
                        // offset, one past the brace.
                        return (ock.getLength() + p + 1);
                    }
                }
            }

            // Later chunks are scanned from their beginning.
            startPosition = 0;
        }

        return -1;
    }

    /**
     * Trims trailing spaces in line.
     */
    public void trimTrailingSpaces() {
        if (chunks == null) {
            return;
        }

        boolean done = false;

        // Trims from the right end back, chunk by chunk, until a non-space character is found; the
        // expansion chunk is left untouched.
        for (int n = chunks.size() - 1; n >= 0; --n) {
            CFChunk ock = chunks.get(n);

            if ((ock == null) || ((expansionChunk != null) && (expansionChunk == ock))) {
                continue;
            }

            int spaceCount = 0;
            // Starts at the last character counted by getTextLength() minus getMarkerLength(), e.g. getTextLength() 10 and getMarkerLength() 2 gives
            // index 7.
            int k = ock.getTextLength() - ock.getMarkerLength() - 1;
            String text = ock.getText();

            while (k >= 0) {
                if (' ' != text.charAt(k)) {
                    done = true;
                    break;
                }

                spaceCount++;
                k--;
            }

            if (spaceCount != 0) {
                // Records a removal of spaceCount characters starting at k + 1 instead of editing
                // the text directly.
                CFAction a = new CFAction(k + 1, spaceCount, "", "wrap trim end of line");
                ock.addAction(a);
            }

            // Stop once a non-space character is found; an all-space chunk lets the scan continue
            // into the previous chunk.
            if (done) {
                return;
            }
        }
    }

    /**
     * Checks whether line has only blank chunks before the specified chunk.
     *
     * @param ock Chunk.
     * @return True if line blank before chunk.
     */
    public boolean isBlankBefore(CFChunk ock) {
        boolean ret = true;

        if (chunks == null) {
            return ret;
        }

        for (CFChunk nextOck : chunks) {
            if (nextOck == null) {
                break;
            }

            if (nextOck == ock) {
                break;
            }

            // Chunk text is assumed non-null here; a null text would throw.
            if (nextOck.getText().trim().isEmpty() == false) {
                return false;
            }
        }

        return ret;
    }

    /**
     * Checks whether line has only blank chunks before the specified chunk or only expansion chunks.
     *
     * @param ock Chunk.
     * @return True if line is blank before chunk.
     */
    public boolean isBlankBeforeIgnoringExpansion(CFChunk ock) {
        boolean ret = true;

        if (chunks == null) {
            return ret;
        }

        for (CFChunk nextOck : chunks) {
            if (nextOck == null) {
                break;
            }

            if (nextOck == ock) {
                break;
            }

            // Chunks flagged codeMarkerInExpansion count as blank whatever their text.
            if ((nextOck.hasTag("codeMarkerInExpansion") == false) && (nextOck.getText().trim().isEmpty() == false)) {
                return false;
            }
        }

        return ret;
    }

    /**
     * Gets length of line before the specified chunk.
     *
     * @param ock Chunk.
     * @return Length before chunk.
     */
    public int getLengthBefore(CFChunk ock) {
        int ret = 0;

        if (chunks == null) {
            return ret;
        }

        for (CFChunk nextOck : chunks) {
            if (nextOck == null) {
                break;
            }

            if (nextOck == ock) {
                break;
            }

            // Sums getTextLength() of every chunk before ock; if ock is absent, the sum covers all chunks up
            // to the first null.
            ret += nextOck.getTextLength();
        }

        return ret;
    }

    /**
     * Checks whether line text starts with specified character, ignoring blanks.
     *
     * @param ch Char to test starting line with.
     * @return True if line starts with the given char.
     */
    public boolean startsWith(char ch) {
        boolean ret = false;

        String txt = getText().trim();

        if ((txt != null) && (txt.isEmpty() == false) && (txt.charAt(0) == ch)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Checks whether line text ends with specified character, ignoring blanks.
     *
     * @param ch Char to test ending line with.
     * @return True if line ends with the given char.
     */
    public boolean endsWith(char ch) {
        boolean ret = false;

        String txt = getText().trim();

        if ((txt != null) && (txt.isEmpty() == false) && (txt.charAt(txt.length() - 1) == ch)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Checks whether line text ends with any character of the set, ignoring blanks.
     *
     * @param set Char set to test ending line with.
     * @return True if line ends with the given set char.
     */
    public boolean endsWithAny(Set<Character> set) {
        boolean ret = false;

        if (set == null) {
            return ret;
        }

        String txt = getText().trim();

        if ((txt != null) && (txt.isEmpty() == false) &&
                (set.contains(Character.valueOf(txt.charAt(txt.length() - 1))))) {
            ret = true;
        }

        return ret;
    }

    /**
     * Line enabled flag.
     */
    private boolean enabled = true;

    /**
     * Gets in the line is enabled.
     *
     * @return True if line is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether the line is enabled.
     *
     * @param flag True if the line is to be enabled.
     */
    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    /**
     * Line dirty flag.
     */
    public boolean dirty = false;

    /**
     * Marks line dirty.
     */
    public void markDirty() {
        dirty = true;
    }

    /**
     * Gets whether line is dirty
     *
     * @return True if line is dirty.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Flag for marking ignorable lines.
     */
    public boolean ignored = false;

    /**
     * Gets whether the line is ignored.
     *
     * @return True if the line is ignored.
     */
    public boolean isIgnored() {
        return ignored;
    }

    /**
     * Sets the line as ignored.
     */
    public void ignore() {
        ignored = true;
    }

    /**
     * Marks the line as not ignored.
     */
    public void unignore() {
        ignored = false;
    }

    /**
     * Forced indent; -1 when not set. This overrides the natural indent of the line.
     */
    public int forcedIndent = -1;

    /**
     * Gets indent of the line, or the forced indent that may be set for this line.
     *
     * @param defaultIndent Default indent if no indent is assigned.
     * @return Line indent.
     */
    public int getIndentFor(int defaultIndent) {
        // A special first chunk forces indent 0 unless the line is expanding; this check precedes
        // the forced indent.
        if (isFirstChunkSpecial() && (isExpanding() == false)) {
            return 0;
        }

        if (forcedIndent != -1) {
            return forcedIndent;
        }

        // Negative default indents are clamped to 0.
        return Math.max(defaultIndent, 0);
    }

    /**
     * Gets the forced indent if set, otherwise the line indent.
     *
     * @return Effective indent.
     */
    public int getEffectiveIndent() {
        if (forcedIndent != -1) {
            return forcedIndent;
        }

        return indent;
    }

    /**
     * Marks the line as expanding.
     */
    private boolean expanding = false;

    /**
     * Checks whether the line is an expanding line.
     *
     * @return True if line is expanding.
     */
    public boolean isExpanding() {
        return expanding;
    }

    /**
     * Start position in line of the expansion.
     */
    private int expansionStart = 0;

    /**
     * Stores current column in other line; while expanding.
     */
    private int expansionColumn;

    /**
     * Stores current column shift in other line due to other expansions; while expanding.
     */
    private int expansionShift;

    /**
     * Chunk of the expanding line hosting the start of the splint.
     */
    private CFChunk expansionChunk;

    /**
     * Gets start position in line, where splint expands.
     *
     * @return Expansion start position.
     */
    public int getExpansionStart() {
        return expansionStart;
    }

    /**
     * Sets the line as expanding from a column.
     *
     * @param column         Start column of expansion.
     * @param expansionIndent Expansion indent.
     */
    public void startExpansion(int column, int expansionIndent) {
        expanding = true;
        expansionStart = column;
        expansionColumn = 0;
        expansionShift = 0;
        // Starting an expansion overrides the indent through forcedIndent, so getIndentFor and
        // getEffectiveIndent return it.
        forcedIndent = expansionIndent;
    }

    /**
     * Gets current expansion point in the other line.
     *
     * @return Expansion column.
     */
    public int getExpansionColumn() {
        // Example: column 30, shift 4 and chunk width 6 give 20.
        return expansionColumn - expansionShift - getExpansionChunkWidth();
    }

    /**
     * Sets current expansion point in line.
     *
     * @param column Expansion column.
     * @param indent Indent where expansion took place on this line.
     */
    public void setExpansionPosition(int column, int indent) {
        expansionColumn = column;
        // Also replaces the forced indent, so the latest call decides the line indent.
        forcedIndent = indent;
    }

    /**
     * Handles shift left or right in the expanding line due to another expansion.
     *
     * @param chars Number of characters.
     */
    public void addExpansionShift(int chars) {
        expansionShift += chars;
    }

    /**
     * Sets chunk in the expanding line that contains the splint.
     *
     * @param ock Chunk.
     */
    public void setExpansionChunk(CFChunk ock) {
        expansionChunk = ock;
    }

    /**
     * Gets width of expansion chunk, if it exists.
     *
     * @return Width of expansion chunk, 0 if chunk is not set.
     */
    public int getExpansionChunkWidth() {
        if (expansionChunk != null) {
            // Width is getTextLength() minus getMarkerLength() of the expansion chunk, the same measure used for trimming.
            return expansionChunk.getTextLength() - expansionChunk.getMarkerLength();
        }

        return 0;
    }

    /**
     * Adds Verilog token to line.
     *
     * @param vtoken Verilog token to add.
     */
    public void addToken(CFVToken vtoken) {
        if (tokens == null) {
            tokens = new ArrayList<>();
        }

        tokens.add(vtoken);
    }

    /**
     * Gets number of tokens initially added to the line.
     *
     * @return Token count.
     */
    public int getTokenCount() {
        if (tokens == null) {
            return 0;
        }

        return tokens.size();
    }

    /**
     * Updates tokens after a specified index, each by a line shift increment.
     *
     * @param index     Index after which to shift tokens.
     * @param lineShift Column shift in line; to be added to token start position.
     */
    public void updateTokensAfter(int index, int lineShift) {
        if (tokens == null) {
            return;
        }

        // Starts after index, so the token at index itself is not shifted; index -1 shifts all
        // tokens.
        for (int idx = (index + 1); idx < tokens.size(); idx++) {
            CFVToken vtoken = tokens.get(idx);

            if (vtoken == null) {
                continue;
            }

            vtoken.addShift(lineShift);
        }
    }

    /**
     * Gets first tokens.
     *
     * @param tokenCount Number of initial tokens to retrieve.
     * @return List of first tokens.
     */
    public List<CFVToken> getFirstTokens(int tokenCount) {
        List<CFVToken> ret = new ArrayList<>();

        if (tokens != null) {
            // Returns at most tokenCount tokens, fewer if the line has fewer; a new list each
            // call.
            for (int idx = 0; idx < Math.min(tokenCount, tokens.size()); idx++) {
                ret.add(tokens.get(idx));
            }
        }

        return ret;
    }

    /**
     * Marks line as finished.
     */
    private boolean finished;

    /**
     * Checks if line processing is finished.
     *
     * @return True if the line is finished.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Marks the line as finished.
     */
    public void finish() {
        finished = true;
    }

    /**
     * Gets the chunk located at a position in the line.
     *
     * @param position Position.
     * @return Chunk at position.
     */
    public CFChunk getChunkAt(int position) {
        if (chunks == null) {
            return null;
        }

        CFChunk chunkAt = null;

        for (CFChunk ock : chunks) {
            if (ock == null) {
                continue;
            }

            // Assumes chunks are ordered by getEnd(); returns the last chunk starting at or before
            // position, or null if the first starts after it.
            if (ock.getEnd() > position) {
                break;
            }

            chunkAt = ock;
        }

        return chunkAt;
    }
    /**
     * Sets {@link #ignoreNext} flag.
     *
     * @param ig boolean value for {@link #ignoreNext}
     */
    public void setIgnoreNext(boolean ig) {
        ignoreNext = ig;
    }

    /**
     * Gets {@link #ignoreNext} flag.
     *
     * @return {@link #ignoreNext} flag
     */
    public boolean isIgnoreNext() {
        return ignoreNext;
    }

    /**
     * Sets {@link #forced} flag.
     *
     * @param forced boolean value for {@link #forced}
     */
    public void setForced(boolean forced) {
        this.forced = forced;
    }

    /**
     * Gets {@link #forced} flag.
     *
     * @return {@link #forced} flag
     */
    public boolean isForced() {
        return forced;
    }

    /**
     * Max width of the line.
     */
    private int maxWidth;

    /**
     * Sets the line max width.
     *
     * @param maxWidth max width of the line
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Gets the line max width.
     *
     * @return max width of the line
     */
    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Total padding added to the line.
     */
    private int totalPadding;

    /**
     * Adds padding to line.
     *
     * @param padding the additional padding to add
     */
    public void addPadding(int padding) {
        totalPadding += padding;
    }

    /**
     * Gets the total padding.
     *
     * @return total padding
     */
    public int getTotalPadding() {
        return totalPadding;
    }

	/*
	 * State of the line used by the formatter scanners: joined and wrapped lines, vertical
	 * alignment, the block the line opens and the shifts of its tokens.
	 */
	private boolean joined;
	private boolean wrapped;
	public boolean aligned = false;
	private boolean inBlock = false;
	private int blockOffset = 0;
	private int blockWidth;
	private int consumedWidth;
	private CFChunk anchorChunk;
	private int lastIndent;
	private int totalShift;

	/**
	 * The first constructor argument, which identifies the line (see equals).
	 */
	public int getLineNumber() {
		return offset;
	}

	/**
	 * The second constructor argument: where the content of the line starts.
	 */
	public int getStartOffset() {
		return length;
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

	public CFChunk getFirstCodeChunk() {
		final CFChunk firstChunk = getFirstChunk();
		if (firstChunk != null 
				&& firstChunk.getPosition() == 2
				&& firstChunk.isChanged() 
				){
			if (!firstChunk.hasTag("codeMarkerInExpansion")) {
				return null;
			}

		}
		return firstChunk;
	}

	public boolean endsWithMarker() {
		CFChunk firstChunk = getFirstChunk();
		if (firstChunk != null && firstChunk.isChanged()) {
			return true;
		}
		return false;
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
			token.addShift(shift);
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

	/*
	 * State the indent scanner keeps while it wraps and merges lines.
	 */
	private boolean inComment;
	private boolean stable = true;
	private int removedLength;

	/**
	 * @return whether a block comment of this line was wrapped while tokens still follow it
	 */
	public boolean isInComment() {
		return inComment;
	}

	public void markCommentWrapped() {
		inComment = true;
	}

	public void endComment() {
		inComment = false;
	}

	public void setStable(boolean stable) {
		this.stable = stable;
	}

	/**
	 * @return whether a merge onto this line was refused, so no other line is merged onto it
	 */
	public boolean isFrozen() {
		return !stable;
	}

	/**
	 * @return whether the line may lose its line end to a merge: it is neither a preprocessor
	 *         line nor joined to the line after it already
	 */
	public boolean isMergeable() {
		return !isIgnored() && !isJoined();
	}

	public boolean containsChar(char c) {
		return getText().indexOf(c) >= 0;
	}

	/**
	 * Records characters the formatting removes from the line.
	 */
	public void removeChars(int count) {
		removedLength += count;
	}

	public int getRemovedLength() {
		return removedLength;
	}

	/**
	 * Records a line break inserted before the given column; the text after it starts the next
	 * line at the given indent, which the line's added length counts.
	 */
	public void addWrap(int column, int indent) {
		addPadding(indent);
	}

	/**
	 * @return how far the line's text moves when the line is indented to the given column
	 */
	public int getIndentDelta(int indent) {
		return indent - getStartOffset();
	}
}
