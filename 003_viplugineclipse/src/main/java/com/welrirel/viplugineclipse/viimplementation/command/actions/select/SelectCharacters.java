package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * Selects n Numbers of characters from left to right including the character the cursor is on,
 * limited by the end of the line. If the cursor is at the end of the line, the last character of
 * the line is selected.
 * 
 * 
 */

public class SelectCharacters extends Command {

    private int _counter;

    public SelectCharacters(int counter) {
        _counter = counter;
    }

    @Override
    public void execute() {
        int cursorPos = editor.getCaretPosition();
        Line line = document.getLineOfOffset(cursorPos);
        int offset = line.getOffset();
        int length = line.getLengthWithoutDelimiter();
        // The caret is past the last character, at the line end or on an empty line. One character
        // before it is selected, and nothing on an empty line.
        if (cursorPos == offset + length) {
            if (cursorPos > offset) {
                selectionManager.setInternalSelection(cursorPos - 1, 1);
            }
            return;
        }

        int cursorInLine = cursorPos - offset;
        // Clamp to the characters left on the line. Length 10, caret column 7 and count 5 give 3.
        _counter = Math.min(_counter, length - cursorInLine);
        selectionManager.setInternalSelection(cursorPos, _counter);
    }

}
