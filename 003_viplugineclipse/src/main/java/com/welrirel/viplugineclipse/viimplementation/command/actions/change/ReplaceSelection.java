/*
 * Replaces the selection with copies of one typed character, one copy per selected character, so
 * the length stays the same. A newline instead replaces the whole selection with a single platform
 * delimiter. The caret then moves down a line, the line is indented and the caret goes to its
 * first character.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveDown;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveToFirstChar;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;

public class ReplaceSelection extends Command {

    private final char keyChar;
    private String text;

    public ReplaceSelection(char keyChar) {
        this.keyChar = keyChar;
        text = String.valueOf(keyChar);
    }

    @Override
    public void execute() {

        int pos = selectionManager.getSelection().getOffset();
        int length = selectionManager.getSelection().getLength();
        if (!text.equals("\n")) {
            // Grows text from one character to the selection length, e.g. length 3 and 'x' gives
            // "xxx"; length 0 still leaves "x", which is then inserted.
            for (int i = 1; i < length; i++) {
                text += text.charAt(0);
            }
        } else {
            text = TextUtils.DELIMITER_ON_THIS_PLATFORM;
        }

        document.replace(pos, length, text);

        if ('\n' == keyChar) {
            // The newline case moves the caret onto the line after the inserted delimiter before
            // running the indent action.
            new MoveDown(1, 1, false).execute();
            editor.callAction("INDENT_LINE");
            new MoveToFirstChar().execute();
        }

    }
}
