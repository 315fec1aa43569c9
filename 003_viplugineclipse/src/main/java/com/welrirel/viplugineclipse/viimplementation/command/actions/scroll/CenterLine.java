package com.welrirel.viplugineclipse.viimplementation.command.actions.scroll;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;

/**
 * This method implements the z. commands, which scrolls the line the cursor is on to the center.
 * 
 */

public class CenterLine extends Command {

    @Override
    public void execute() {

        // The visible span is the bottom index minus the top index. With top 10 and bottom 39 that
        // is 29.
        int visibleLines = editor.getBottomIndex() - editor.getTopIndex();
        // Going back half the span centres the caret line. Caret line 50 with span 29 scrolls to
        // 50 - 14 = 36.
        int line = document.getLinePosOfOffset(editor.getCaretPosition()) - visibleLines / 2;
        editor.scrollToLine(line);

    }

}
