/*
 * Selects whole lines, delimiters included, between the caret's line and linePos by delegating to
 * SelectLines.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;

/**
 * Selects to the line with the given line position.
 * 
 * 
 */

public class SelectToLine extends Command {

    private final int linePos;

    public SelectToLine(final int linePos) {
        this.linePos = linePos;
    }

    @Override
    public void execute() {

        final int cursorPos = editor.getCaretPosition();

        final int startLinePos = document.getLinePosOfOffset(cursorPos);

        // With the caret on index 2 and linePos 5, DOWN 3 covers indices 2 to 4. With the caret on
        // index 5 and linePos 2, UP 4 starts 4 lines back and covers indices 1 to 5.
        if (startLinePos < linePos) {
            final SelectLines cmd = new SelectLines(linePos - startLinePos,
                    SelectLines.DOWN, true);
            cmd.execute();
        } else {
            final SelectLines cmd = new SelectLines(startLinePos - linePos + 1,
                    SelectLines.UP, true);
            cmd.execute();
        }

    }

}
