/*
 * Selects the counter-th block enclosing the caret, delimited by blockStart and blockEnd,
 * optionally without its delimiters. Start and end are searched separately, each through
 * BlockUtils, and the selection is set only if both searches succeed.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.BlockUtils;

public class SelectBlock extends Command {
    private final int counter;
    private final boolean inner;
    private final char blockEnd;
    private final char blockStart;

    public SelectBlock(int counter, boolean inner, char blockStart, char blockEnd) {
        this.counter = counter;
        this.inner = inner;
        this.blockStart = blockStart;
        this.blockEnd = blockEnd;
    }

    @Override
    public void execute() {
        int countDown = counter;
        int start = editor.getCaretPosition();
        int end = start;
        // Each pass steps one character past the found start, so the next search reaches the next
        // enclosing block; any failed search aborts without selecting.
        while (--countDown >= 0) {
            start = BlockUtils.getPreviousBlock(document.get(), start, blockStart, blockEnd);
            if (start == -1) {
                return;
            }
            start--;
        }
        // Undoes the last step back, leaving start on the offset from the final search.
        start++;

        countDown = counter;
        while (--countDown >= 0) {
            end = BlockUtils.getNextBlock(document.get(), end, blockStart, blockEnd);
            if (end == -1) {
                return;
            }
            end++;
        }
        // Undoes the last step forward, so end is an inclusive offset.
        end--;

        if (inner) {
            // Shrinks by one on each side; min and max keep start no greater than end when the
            // block has no content.
            int innerStart = Math.min(start + 1, end - 1);
            end = Math.max(start + 1, end - 1);
            start = innerStart;
        }

        selectionManager.setInternalSelection(start, end - start + 1);
    }
}
