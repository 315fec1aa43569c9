package com.welrirel.viplugineclipse.viimplementation.command.actions.scroll;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;

/**
 * This method implements the z- commands, which scrolls the line the cursor is on to the bottom.
 * 
 */

public class BottomLine extends Command {

    @Override
    public void execute() {

        // The visible span is the bottom index minus the top index. With top 10 and bottom 39 that
        // is 29.
        int visibleLines = editor.getBottomIndex() - editor.getTopIndex();
        // Scrolling to the caret line minus the span leaves the caret line at the bottom. Caret
        // line 50 gives 21.
        int line = document.getLinePosOfOffset(editor.getCaretPosition()) - visibleLines;
        editor.scrollToLine(line);

    }

}
