package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.command.actions.MatchBrace;

/**
 * Selects from the cursor position to the matching brace and keeps the cursor where it was.
 * 
 */

public class SelectToMatchBrace extends Command {

    @Override
    public void execute() {

        final int pos = editor.getCaretPosition();
        // MatchBrace moves the caret, so the caret position afterwards gives the brace position.
        new MatchBrace(false).execute();
        final int newPos = editor.getCaretPosition();

        // Both the start brace and the matched brace are included, hence the +1 in either
        // direction.
        if (newPos > pos)
            selectionManager.setInternalSelection(pos, newPos - pos + 1);
        else
            selectionManager.setInternalSelection(newPos, pos - newPos + 1);

        // Restores the caret that MatchBrace moved.
        editor.setCaretPosition(pos);

    }

}
