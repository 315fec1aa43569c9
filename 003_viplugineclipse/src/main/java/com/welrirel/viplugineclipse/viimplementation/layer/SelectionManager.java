/*
 * Tracks the vi selection as a Region and mirrors visual selections into the editor. Entering
 * visual mode records two anchors; as the caret moves, updateVisualSelection picks one of them by
 * the caret's side and redraws through setVisualSelection, which also remembers the region for
 * activateLastVisualSelection. Internal selections set the Region without touching the editor, and
 * helpers widen a region to whole lines.
 */
package com.welrirel.viplugineclipse.viimplementation.layer;

import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.ViMode;

import java.util.Vector;

public class SelectionManager {

    private final ViLayer layer;
    private Region selection;
    private Region lastVisualSelection = null;
    /**
     * Anchor used while the caret is after it: the start offset in character and block mode, the
     * line start in line mode.
     */
    private int positiveVisualAnchor;
    /**
     * Anchor used when the caret is at or before positiveVisualAnchor: one past the start
     * character, or the starting line's end without its delimiter. This keeps the starting
     * character or line selected in either direction.
     */
    private int negativeVisualAnchor;
    private final EditorImplementation editor;

    public SelectionManager(final ViLayer layer) {
        this.layer = layer;
        this.editor = this.layer.getEditor();
        // Starts as an empty selection at the caret.
        this.setInternalSelection(editor.getCaretPosition(),0);
    }
    
    public Region getSelection() {
        return this.selection;
    }


    public Vector<Region> getBlockSelections() {
        return this.editor.getBlockSelections();
    }

    /**
     * Leaves block mode, collapses the selection to an empty region at the caret and shows an
     * empty visual range there.
     */
    public void resetSelection() {
        this.editor.setBlockSelection(false);        
        this.selection = new Region(this.editor.getCaretPosition(), 0);
        this.layer.getEditor().setVisualSelection(this.editor.getCaretPosition(), this.editor.getCaretPosition());
    }

    /**
     * With the caret at 5 in character mode, the anchors are 5 and 6 and offset 5 is selected. Any
     * other mode leaves the anchors unchanged.
     */
    public void activateVisualMode(final ViMode mode) {
        final int pos = editor.getCaretPosition();
        
        if (mode == ViMode.VISUAL_MODE) {
            this.positiveVisualAnchor = pos;
            this.negativeVisualAnchor = pos + 1;
        } else if (mode == ViMode.VISUAL_LINE_MODE) {
            final Line line = this.layer.getDocument().getLineOfOffset(pos);
            this.positiveVisualAnchor = line.getOffset();
            this.negativeVisualAnchor = line.getOffsetEndWithoutDelimiter();
        } else if (mode == ViMode.VISUAL_BLOCK_MODE) {
            this.positiveVisualAnchor = pos;
            this.negativeVisualAnchor = pos + 1;
            this.editor.setBlockSelection(true);
        } 

        this.setVisualSelection(this.positiveVisualAnchor, this.negativeVisualAnchor, true);
    }

    /**
     * start may exceed end; normalizing keeps the length non-negative, while the editor gets start
     * and end in the given order. The redraw is skipped only when it is not forced, the length is
     * at least 3, and the editor already shows the same region.
     */
    public void setVisualSelection(final int start, final int end, final boolean forceRedraw) {
        this.selection = Region.normalize(new Region(start,end-start));
        this.lastVisualSelection = this.selection;
        final Region oldSelection = editor.getVisualSelection();
        if (forceRedraw || this.selection.getLength() < 3 ||
                oldSelection.getOffset() != this.selection.getOffset() || oldSelection.getLength() != this.selection.getLength()) {
            this.layer.getEditor().setVisualSelection(start, end);
        }
    }
    
    /**
     * Changes only the stored selection, not the editor display.
     */
    public void setInternalSelection(final int start, final int length) {
        this.selection = new Region(start,length);
    }
    
    public void setInternalSelection(final Region selection) {
        this.selection = selection;
    }

    /**
     * The caret is never left on positiveVisualAnchor. It is pushed one step right if past the
     * last selection's start, otherwise left, and the editor caret follows. With anchors 5 and 6
     * and the caret moved to 3, the anchor becomes 6 and offsets 3 to 5 are selected.
     */
    public void updateVisualSelection(final int caretPosition) {
        int visualAnchor = positiveVisualAnchor;
        int newCaretPosition = caretPosition;
        
        if (visualAnchor == caretPosition) {
            if (newCaretPosition > lastVisualSelection.getOffset()) {
                newCaretPosition = newCaretPosition + 1;
                editor.setCaretPosition(newCaretPosition);
            } else {
                newCaretPosition = newCaretPosition - 1;
                editor.setCaretPosition(newCaretPosition);
            }
        }
        
        if (newCaretPosition <= positiveVisualAnchor) {
            visualAnchor = negativeVisualAnchor;
        }

        // Character and block mode, or line mode with the visuallinemodeimproved preference,
        // select straight from anchor to caret.
        if (this.layer.isInVisualCharacterMode() 
                || this.layer.isInVisualBlockMode()
                || PreferenceService.getInstance().getBoolean("visuallinemodeimproved")) { 	
            this.setVisualSelection(visualAnchor, newCaretPosition, false);
        } else if (this.layer.isInVisualLineMode()) {
            // Plain line mode snaps to lines. Moving down selects from the anchor line's start to
            // the end of the line holding the character before the caret; moving up selects from
            // the anchor line's end back to the caret line's start.
            if (visualAnchor <= newCaretPosition) {
                final int start = this.layer.getDocument().getLineOfOffset(positiveVisualAnchor).getOffset();
                final int end = this.layer.getDocument().getLineOfOffset(newCaretPosition-1).getOffsetEnd();
                this.setVisualSelection(start, end, false);
            } else {
                final int start = this.layer.getDocument().getLineOfOffset(positiveVisualAnchor).getOffsetEnd();
                final int end = this.layer.getDocument().getLineOfOffset(newCaretPosition).getOffset();
                this.setVisualSelection(start, end, false);
            }
        }
    }

    public void expandCurrentSelectionToFullLines() {
        this.setInternalSelection(this.expandSelectionToFullLines(this.selection));
    }
    
    public Region expandSelectionToFullLines(final int start, final int length) {
        return expandSelectionToFullLines(new Region(start,length));
    }
    
    /**
     * The result runs from the start line's offset to the end line's getOffsetEnd, so a region
     * inside one line grows to that line's full span.
     */
    public Region expandSelectionToFullLines(final Region selection) {
        final Region normSelection = Region.normalize(selection);
        final int startOffset = normSelection.getOffset();
        // The end is one less than the exclusive end, clamped at the start, so an empty selection
        // stays on its own line.
        final int endOffset = Math.max(startOffset, (normSelection.getOffsetEnd())-1);
        final Line startLine = this.layer.getDocument().getLineOfOffset(startOffset);
        final Line endLine = this.layer.getDocument().getLineOfOffset(endOffset); 
        return new Region(startLine.getOffset(),
                endLine.getOffsetEnd()-startLine.getOffset());
    }

    /**
     * Covers offsets 0 to the document length; the editor display is not changed.
     */
    public void selectAll() {
        setInternalSelection(0,layer.getDocument().getLength());
    }

    /**
     * True when the selection starts at a line start and ends exactly before that end line's
     * delimiter; the end line is looked up at the exclusive end offset.
     */
    public boolean isCurrentSelectionCompleteLines() {
        final Line startLine = this.layer.getDocument().getLineOfOffset(selection.getOffset());
        final Line endLine = this.layer.getDocument().getLineOfOffset(selection.getOffsetEnd());
        
        if (startLine.getOffset() == this.selection.getOffset() &&
                endLine.getOffsetEndWithoutDelimiter() == this.selection.getOffsetEnd()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Restores the last visual region with a forced redraw, rebuilding the anchors as in character
     * mode from its start, whatever mode made it. Does nothing until a visual selection has been
     * made.
     */
    public void activateLastVisualSelection() {
        if (lastVisualSelection != null) {
            this.positiveVisualAnchor = lastVisualSelection.getOffset();
            this.negativeVisualAnchor = lastVisualSelection.getOffset() + 1;
            this.setVisualSelection(lastVisualSelection.getOffset(), 
                    lastVisualSelection.getOffsetEnd(), true);
        }
    }

}
