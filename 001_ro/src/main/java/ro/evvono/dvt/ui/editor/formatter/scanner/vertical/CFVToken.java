/*
 * Holds one vertical-alignment candidate: its text, the chunk it sits in, its offset within that
 * chunk and a depth that ranks it among the line's tokens. Its column is computed on each call
 * from the chunk end, the offset and an accumulated shift, so later shifts move it with no stored
 * column to refresh. realign inserts spaces to reach a target column and reports the delta to the
 * line info. fitsWithin predicts whether that same delta keeps the line within a width limit.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vertical;

import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;

public class CFVToken {

    private String text;
    private CFChunk chunk;
    private int offset;
    private int depth;

    private CFVScope scope;
    /**
     * Running sum of every delta passed to addShift; it moves the column returned by getColumn.
     */
    private int shift;
    private boolean moved;

    public CFVToken(String text, CFChunk chunk, int offset, int depth) {
        this.text = text;
        this.chunk = chunk;
        this.offset = offset;
        this.depth = depth;
    }

    public String getText() {
        return text;
    }

    /**
     * Example: chunk end 10, offset 4 and shift 2 give column 16.
     */
    public int getColumn() {
        return chunk.getEnd() + offset + shift;
    }

    public int getDepth() {
        return depth;
    }

    public CFVScope getScope() {
        return scope;
    }

    public void setScope(CFVScope scope) {
        this.scope = scope;
    }

    public void addShift(int delta) {
        this.shift += delta;
    }

    public CFLineInfo getLineInfo() {
        if (chunk != null) {
            return chunk.getLineInfo();
        }
        return null;
    }

    public void markMoved() {
        moved = true;
    }

    public boolean isMoved() {
        return moved;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("vToken:").append(text).append(" line: ").append(chunk.getLineNumber())
                .append(" offsetInLine: ").append(getColumn()).append(" vDepth: ").append(depth).toString();
    }

    public void realign(int targetColumn) {
        if (chunk == null) {
            return;
        }
        CFLineInfo info = chunk.getLineInfo();
        if (info == null) {
            return;
        }
        if (3 != chunk.getPosition() && (info.isJoined())) {
            // no tokens in macro expansion can be aligned like this. Just skip them silently.
            return;
        }

        // Example: target 20 and column 16 give a delta of 4 spaces.
        int delta = targetColumn - getColumn();
        if (delta != 0) {
            boolean addedWS = false;
            // Only a token at offset 0 tries leading spaces first; if that helper reports failure,
            // spaces are inserted at the token's offset in the chunk.
            if (offset == 0) {
                // a token at the start of the chunk first tries to add the ws to the beginning of this chunk
                addedWS = CFUtils.getInstance().addLeadingSpaces(chunk, delta, "vertical align");
            }
            if (!addedWS) {
                // add the spaces on the slack space
                chunk.addAction(new CFAction(offset, 0, CFUtils.getInstance().getSpaces(delta), "vertical align"));
            }

            // Passes this token's depth and the delta to the line info, which updates the line's
            // tokens from that depth on.
            info.updateTokensFrom(depth, delta);
        }
    }

    public boolean fitsWithin(int targetColumn, int maxColumn) {
        int delta = targetColumn - getColumn();
        CFLineInfo info = chunk.getLineInfo();
        if (info == null) {
            return false;
        }

        // Example: last chunk offset 70, delta 8 and max 80 give 78, which fits.
        if (info.getLastChunkOffset() + delta <= maxColumn) {
            return true;
        }
        return false;
    }

}
