/*
 * Selects counter paragraphs starting at the caret's line. The start moves up to the first line of
 * the caret's run of empty or non-empty lines. The end is found by scanning down and counting run
 * boundaries. If counter is never reached, the last line of the document is the end.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * Selects a paragraph (separated by empty lines).
 * 
 * 
 */

public class SelectParagraph extends Command {
    private int counter;
    private boolean inner;

    public SelectParagraph(int counter, boolean inner) {
        this.counter = counter;
        this.inner = inner;
    }

    @Override
    public void execute() {
        int startLinePos = document.getLinePosOfOffset(editor
                .getCaretPosition());
        String textOfLine = document.getTextOfLinePos(startLinePos);
        // Lines holding only whitespace count as empty.
        boolean startsOnEmptyLine = textOfLine.trim().length() == 0;
        Line startLine = document.getLine(startLinePos);
        Line endLine = document.getLine(startLinePos);
        // Boundary detection for the downward scan starts from the caret line's own state.
        boolean isPreviousLineEmpty = startsOnEmptyLine;

        if (startsOnEmptyLine) {
            startLine = document.getLine(getFirstEmptyLine(startLinePos));
        } else {
            startLine = document.getLine(getFirstNonEmptyLine(startLinePos));
        }

        if (inner) {
            for (int i = startLinePos + 1; i < document.getNumberOfLines(); i++) {
                endLine = document.getLine(i);
                String lineText = document.getTextOfLine(endLine).trim();
                if (lineText.length() == 0) {
                    if (!isPreviousLineEmpty) {
                        counter--;
                        if (counter == 0) {
                            endLine = document.getLine(i - 1);
                            break;
                        }
                    }
                    isPreviousLineEmpty = true;
                } else {
                    if (isPreviousLineEmpty) {
                        counter--;
                        if (counter == 0) {
                            endLine = document.getLine(i - 1);
                            break;
                        }
                    }
                    isPreviousLineEmpty = false;
                }
            }
        } else {
            // Only a change into an empty run uses up a count, and that empty line itself is kept
            // as the end, so the selection includes one trailing blank line.
            for (int i = startLinePos + 1; i < document.getNumberOfLines(); i++) {
                endLine = document.getLine(i);
                String lineText = document.getTextOfLine(endLine).trim();
                if (lineText.length() == 0) {
                    // empty line found
                    if (!isPreviousLineEmpty) {
                        counter--;
                        if (counter == 0)
                            break;
                    }

                    isPreviousLineEmpty = true;
                } else {
                    isPreviousLineEmpty = false;
                }
            }
        }

        // The length runs to endLine's getOffsetEnd, so it covers the whole end line.
        selectionManager.setInternalSelection(startLine.getOffset(), endLine
                .getOffsetEnd()
                - startLine.getOffset());

    }

    /**
     * Walks up while lines are empty and returns the first line of that empty run, or 0 if the run
     * reaches the top of the document.
     */
    private int getFirstEmptyLine(int startLinePos) {
        for (int i = startLinePos - 1; i >= 0; i--) {
            String textOfLine = document.getTextOfLinePos(i);
            boolean isEmptyLine = textOfLine.trim().length() == 0;
            if (!isEmptyLine)
                return i + 1;
        }

        return 0;
    }

    /**
     * Mirror of getFirstEmptyLine that walks up over non-empty lines instead.
     */
    private int getFirstNonEmptyLine(int startLinePos) {
        for (int i = startLinePos - 1; i >= 0; i--) {
            String textOfLine = document.getTextOfLinePos(i);
            boolean isEmptyLine = textOfLine.trim().length() == 0;
            if (isEmptyLine)
                return i + 1;
        }

        return 0;
    }
}
