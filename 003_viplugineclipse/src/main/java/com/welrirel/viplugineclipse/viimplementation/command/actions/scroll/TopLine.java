package com.welrirel.viplugineclipse.viimplementation.command.actions.scroll;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;

/**
 * This method implements the z commands, which scrolls the line the cursor is on to the top.
 * 
 */

public class TopLine extends Command {

    @Override
    public void execute() {

        // The caret's own line number is the scroll target, so that line becomes the first visible
        // line.
        int line = document.getLinePosOfOffset(editor.getCaretPosition());
        editor.scrollToLine(line);

    }

}
