/*
 * Re-applies the current selection as a visual selection, runs the editor's indent-line action on
 * it, and then moves the caret.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;

public class IndentSelection extends Command {

    @Override
    public void execute() {
        selectionManager.setVisualSelection(selectionManager.getSelection().getOffset(), selectionManager.getSelection().getOffsetEnd(), false);
        editor.callAction("INDENT_LINE");
        // The selection is read again after the action, so the caret goes to wherever the
        // selection starts once indenting is done.
        editor.setCaretPosition(selectionManager.getSelection().getOffset());
    }

}
