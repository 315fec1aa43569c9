/*
 * Shifts a block of whole lines left or right. Each line goes through TextUtils.shiftText with
 * counter, the direction, shiftwidth and the expand-tab preference. Without a selection the block
 * is counter lines starting at the caret; with a selection it is the lines the selection spans.
 * The shifted lines are joined into one string and written back with a single replace inside an
 * undo compound change. The caret then moves to the first line and the selection is cleared.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.GotoLine;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;

public class ShiftSelection extends Command {

    private final boolean left;

    private int counter;

    public ShiftSelection(int counter, boolean left) {
        this.left = left;
        this.counter = counter;
    }

    @Override
    public void execute() {
        int startLinePos;


        int endLinePos;

        Region selection = selectionManager.getSelection();

        if (selection.getLength() == 0) {
            startLinePos = document.getLinePosOfOffset(editor.getCaretPosition());
            endLinePos = Math.min(document.getNumberOfLines() - 1, startLinePos + counter - 1);
            counter = 1;
        } else {
            // With a selection, counter is left as given and goes to shiftText as the shift
            // amount.
            startLinePos = document.getLinePosOfOffset(selection.getOffset());
            endLinePos = document.getLinePosOfOffset(selection.getOffsetEnd());

            if (document.getLine(endLinePos).getOffset() == selection.getOffsetEnd()) {
                endLinePos--;
            }
        }


        // The undo change is opened before the replace and closed after the caret moves, so the
        // whole edit undoes as one step.
        viLayer.getUndoManager().beginCompoundChange();

        int shiftWidth = PreferenceService.getInstance().getInt("shiftwidth");
        boolean expandtab = PreferenceService.getInstance().isSpacesForTabes();

        String shiftedText = "";
        for (int i = startLinePos; i <= endLinePos; i++) {
            Line line = document.getLine(i);
            // getLength includes the delimiter, so each shifted line keeps its own line ending.
            String lineText = document.getText(line.getOffset(), line.getLength());
            shiftedText += TextUtils.shiftText(lineText, counter, left, shiftWidth, expandtab);
        }


        Line startLine = document.getLine(startLinePos);
        Line endLine = document.getLine(endLinePos);
        // Replaces from the first line's start through the last line's delimiter, the exact span
        // the loop read.
        document.replace(startLine.getOffset(), endLine.getOffsetEnd() - startLine.getOffset(), shiftedText);

        // Moves to the first shifted line before the selection is cleared.
        new GotoLine(startLinePos, 2, false).execute();
        selectionManager.resetSelection();
        viLayer.getUndoManager().endCompoundChange();
    }

}
