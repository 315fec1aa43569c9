package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;

/**
 * This method selects the part of line preceding the current cursor. But starting not from column 0
 * but from the first non-blank character of the line.
 * 
 * 
 */

public class SelectToLineBeginNonBlank extends Command {

    @Override
    public void execute() {
        int cursorPos = editor.getCaretPosition();
        Line line = document.getLineOfOffset(cursorPos);
        // The selection starts at the first non-blank character, found by scanning from the line's
        // offset, and ends just before the caret.
        int beginOfLine = TextUtils.getFirstVisibleCharacter(document.get(),
                line.getOffset());
        selectionManager.setInternalSelection(beginOfLine, cursorPos - beginOfLine);
    }

}
