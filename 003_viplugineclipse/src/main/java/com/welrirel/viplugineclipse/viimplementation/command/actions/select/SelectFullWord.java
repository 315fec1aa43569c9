package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * Selects [counter] words of non whitespace character (or whitespace depending on [word]) from the
 * current cursor position to the end of the line. The line is restricting the selection. The first
 * selection start at the current cursor position, the next ones start at the end position of the
 * previous selection.
 * 
 * 
 */

public class SelectFullWord extends Command {
    private final int counter;
    private final boolean word;
    private final boolean selectFromWordBegin;

    public SelectFullWord(int counter, boolean word,
            boolean selectFromWordBegin) {
        this.counter = counter;
        this.word = word;
        this.selectFromWordBegin = selectFromWordBegin;
    }

    @Override
    public void execute() {
        int start = editor.getCaretPosition();

        // search the begin of the word the cursor is on
        // (iw)
        if (selectFromWordBegin) {
            if (word) {
                // The search starts one past the caret. A result of -1 falls back to the document
                // start.
                start = viLayer.getWordSeparatorUtils().getPreviousWORD(
                        document.get(), start + 1);
            } else {
                start = viLayer.getWordSeparatorUtils().getPreviousWord(
                        document.get(), start + 1);
            }
            if (start == -1) {
                start = 0;
            }
        }

        // The length is measured from the possibly moved start, so a word-begin selection covers
        // the whole word.
        int length = selectWordForward(start, word);

        selectionManager.setInternalSelection(start, length);
    }

    /*
     * Returns the length of the selection starting at start: every two counts
     * move to the next word (or WORD), an odd count additionally extends to the
     * end of the current word (or WORD).
     */
    private int selectWordForward(int start, boolean fullWord) {
        int end = start;
        String text = document.get();

        // Each pair of counts jumps to the next word. Count 3 makes one jump, then extends to the
        // end of that word.
        for (int i = 0; i < counter / 2; i++) {
            if (fullWord)
                end = viLayer.getWordSeparatorUtils().getNextWORD(text,
                        end);
            else
                end = viLayer.getWordSeparatorUtils().getNextWord(text,
                        end);
        }

        // The +1 turns the returned word end into an exclusive end, because the length is end -
        // start.
        if (counter % 2 == 1) {
            if (fullWord) {
                end = viLayer.getWordSeparatorUtils().getEndOfCurrentWORD(
                        text, end) + 1;
            } else {
                end = viLayer.getWordSeparatorUtils().getEndOfCurrentWord(
                        text, end, false, true) + 1;
            }
        }

        // a single word selection must not go beyond the end of the line
        if (counter == 1) {
            Line line = document.getLineOfOffset(start);
            end = Math.min(end, line.getOffset()
                    + line.getLengthWithoutDelimiter());
        }

        // if the selection ends at the start of a line, end it at the end of
        // the previous line instead
        Line line = document.getLineOfOffset(end);
        // Only the caret-independent end is adjusted; start stays where the search put it.
        if (line.getOffset() == end) {
            int linePos = document.getLinePosOfOffset(end);
            if (linePos > 0)
                end = document.getLine(linePos - 1).getOffsetEndWithoutDelimiter();
        }

        // The length may span several lines when counter is above 1.
        return end - start;
    }
}
