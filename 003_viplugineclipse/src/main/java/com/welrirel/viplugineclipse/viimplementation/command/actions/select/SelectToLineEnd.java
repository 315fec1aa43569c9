/*
 * Selects from the caret to the end of the line that lies counter lines down, without that line's
 * delimiter.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * This method selects the part of line following the current cursor.
 * 
 * 
 */

public class SelectToLineEnd extends Command {

    private final int _lines;

    public SelectToLineEnd(final int counter) {
        _lines = counter;
    }

    @Override
    public void execute() {
        final int cursorPos = editor.getCaretPosition();

        final int startLinePos = document.getLinePosOfOffset(cursorPos);
        // Counter 1 keeps the current line. Counter 3 on index 7 of a 9-line document gives min(9,
        // 8) = 8, so the end is clamped to the last line.
        int endLinePos = startLinePos + _lines - 1;
        endLinePos = Math.min(endLinePos, document.getNumberOfLines() - 1);

        final Line endLine = document.getLine(endLinePos);
        // Ending at getOffsetEndWithoutDelimiter leaves the final line break unselected.
        final int length = endLine.getOffsetEndWithoutDelimiter() - cursorPos;
        selectionManager.setInternalSelection(cursorPos, length);
    }

}
