/*
 * Joins consecutive lines into one. The first line keeps its text and indent, each later line is
 * trimmed at the front by TextUtils.trimFront, and a space separates the pieces unless a piece
 * already ends in one. The range is either counter lines from the selection's line or the lines
 * the selection spans, at least two. The whole range is swapped out with one replace. The caret
 * then goes to where the first line's text ended, and the remembered in-line cursor column is
 * updated.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;

public class JoinLine extends Command {

    private final int counter;

    /**
     * A count of 1 is treated as 2 so the current and next line are still joined; other counts are
     * kept as given.
     */
    public JoinLine(int counter) {
        if (counter == 1) {
            this.counter = 2;
        } else {
            this.counter = counter;
        }
    }

    @Override
    public void execute() {
        Region selection = selectionManager.getSelection();
        int startLinePos = document.getLinePosOfOffset(selection.getOffset());

        int endLinePos;

        if (selection.getLength() == 0) {
            endLinePos = document.getLinePosOfOffset(selection.getOffset()) + counter - 1;
        } else {
            endLinePos = Math.max(document.getLinePosOfOffset(selection.getOffsetEnd() - 1), startLinePos + 1);
        }

        int startOffset = document.getLine(startLinePos).getOffset();
        String text;

        Line startLine = document.getLine(startLinePos);
        String lineText = document.getText(startLine.getOffset(), startLine.getLengthWithoutDelimiter());
        text = lineText;
        // A space is appended only when the piece does not already end in one, so an existing
        // trailing space is not doubled.
        if (!lineText.endsWith(" ")) {
            text += " ";
        }

        // Middle lines strictly between start and end follow the same trim and separator rule; the
        // end line is added after the loop, without a trailing space.
        for (int i = startLinePos + 1; i < endLinePos; i++) {
            Line line = document.getLine(i);
            lineText = document.getText(line.getOffset(), line.getLengthWithoutDelimiter());
            lineText = TextUtils.trimFront(lineText);
            text += lineText;
            if (!lineText.endsWith(" ")) {
                text += " ";
            }
        }

        Line endLine = document.getLine(endLinePos);
        String endLineText = document.getText(endLine.getOffset(), endLine.getLengthWithoutDelimiter());
        text += TextUtils.trimFront(endLineText);
        // Captured before the replace: the end of the first line's own text becomes the join point
        // where the caret is placed.
        int newPos = document.getLine(startLinePos).getOffsetEndWithoutDelimiter();

        int endOffset = document.getLine(endLinePos).getOffsetEndWithoutDelimiter();
        // The range runs from the start line's start to the end of the end line's text, so the
        // delimiters between joined lines vanish and the end line's delimiter stays.
        document.replace(startOffset, endOffset - startOffset, text);
        editor.setCaretPosition(newPos);
        viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
    }

}
