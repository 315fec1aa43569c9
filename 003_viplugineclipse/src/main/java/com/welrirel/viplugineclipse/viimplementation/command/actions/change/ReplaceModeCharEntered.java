/*
 * Handles one typed character in replace mode: it overwrites the character under the caret, or it
 * inserts when the caret is at the end of the line's text. An entered newline is written as the
 * platform delimiter. The caret then moves down a line, the line is indented by the editor action,
 * and the caret goes to the line's first character.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveDown;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveToFirstChar;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;

public class ReplaceModeCharEntered extends Command {

    private final char keyChar;
    private String text;

    public ReplaceModeCharEntered(char keyChar) {
        this.keyChar = keyChar;
        text = String.valueOf(keyChar);
    }

    @Override
    public void execute() {
        int cursorPos = editor.getCaretPosition();
        Line line = document.getLineOfOffset(cursorPos);

        if (text.equals("\n")) {
            text = TextUtils.DELIMITER_ON_THIS_PLATFORM;
        }

        // At the end of the line's text nothing is overwritten, so the delimiter stays and the
        // line grows by one character.
        if (cursorPos == line.getOffsetEndWithoutDelimiter()) {
            document.replace(cursorPos, 0, text);
        } else {
            document.replace(cursorPos, 1, text);
        }

        if ('\n' == keyChar) {
            // Uses keyChar rather than text, because text has already been swapped for the
            // platform delimiter.
            new MoveDown(1, 1, false).execute();
            editor.callAction("INDENT_LINE");
            new MoveToFirstChar().execute();
        }

    }
}
