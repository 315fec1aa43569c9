/*
 * Writes a fixed string at the caret, either inserting it or overwriting as many following
 * characters, then advances the caret.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;

public class InsertString extends Command {
    public final static int INSERTMODE = 0;
    public final static int REPLACEMODE = 1;
    private final String _text;
    private final int _mode;

    public InsertString(String text, int mode) {
        _text = text;
        _mode = mode;
    }

    @Override
    public void execute() {
        if (_mode == INSERTMODE) {
            document.replace(editor.getCaretPosition(), 0, _text);
        } else {
            // Replace mode overwrites exactly text.length() characters, e.g. "ab" at caret 5
            // replaces offsets 5 and 6.
            document.replace(editor.getCaretPosition(), _text.length(), _text);
        }
        // Adds the string length to the caret, e.g. caret 5 and "ab" gives 7.
        editor.setCaretPosition(editor.getCaretPosition() + _text.length());
    }
}
