/*
 * Selects from the start of the caret's line up to, but not including, the caret.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * This method selects the part of line preceding the current cursor.
 * 
 * 
 */

public class SelectToLineBegin extends Command {

    @Override
    public void execute() {
        int cursorPos = editor.getCaretPosition();
        Line line = document.getLineOfOffset(cursorPos);
        int offset = line.getOffset();
        // The length is zero when the caret already sits at the line start.
        selectionManager.setInternalSelection(offset, cursorPos - offset);
    }

}
