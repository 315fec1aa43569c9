package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * Selects n Numbers of characters from right to left before the position of the cursor.
 * 
 * 
 */

public class SelectCharactersBackwards extends Command {

    private final int _counter;

    public SelectCharactersBackwards(int counter) {
        _counter = counter;
    }

    @Override
    public void execute() {
        int cursorPos = editor.getCaretPosition();
        Line line = document.getLineOfOffset(cursorPos);
        int offset = line.getOffset();

        // cursor is at start position --> no selection
        if (cursorPos == 0 || cursorPos == offset)
            return;

        // Never crosses the line start. Line offset 100, caret 103 and count 5 give start 100 and
        // length 3.
        int newPos = Math.max(offset, cursorPos - _counter);
        selectionManager.setInternalSelection(newPos, cursorPos - newPos);
    }

}
