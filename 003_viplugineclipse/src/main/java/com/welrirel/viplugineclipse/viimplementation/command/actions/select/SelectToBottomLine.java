package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;

/**
 * This method selects all lines between the current position and the line shown by the editor at
 * the bottom.
 * 
 * 
 */

public class SelectToBottomLine extends Command {

    @Override
    public void execute() {

        final int cursorPos = editor.getCaretPosition();

        final int startLinePos = document.getLinePosOfOffset(cursorPos);
        final int endLinePos = editor.getBottomIndex();

        // The +1 counts the caret line itself. Caret line 12 and bottom index 40 give 29 lines,
        // selected with their delimiters.
        final SelectLines cmd = new SelectLines(endLinePos - startLinePos + 1, SelectLines.DOWN,
                true);
        cmd.execute();

    }

}
