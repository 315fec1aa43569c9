/*
 * Selects from the caret through the counter-th whitespace that getNextWhiteSpace finds ahead of
 * it.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;

/**
 * Selects the counter amount of whitespace separated words.
 * 
 * 
 */

public class SelectNextWhiteSpace extends Command {
  
    private final int _counter;

    public SelectNextWhiteSpace(int counter) {
        _counter = counter;
    }

    @Override
    public void execute() {
        int start = editor.getCaretPosition();
        int end = start;
        String text = document.get();
        // Each search starts one past the previous result, so the same whitespace is not found
        // twice.
        for (int i = 0; i < _counter; i++)
            end = TextUtils.getNextWhiteSpace(text, end + 1);

        // The +1 includes the character at end.
        int length = end - start + 1;
        selectionManager.setInternalSelection(start, length);
    }

}
