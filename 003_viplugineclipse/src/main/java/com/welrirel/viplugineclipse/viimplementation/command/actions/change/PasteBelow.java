/*
 * Pastes a register's text, multiplied by counter, after the caret. An empty document takes the
 * text directly, and a selection is replaced and the editor returns to command mode.
 * Character-wise text goes after the character under the caret, and full-line text goes after the
 * caret's whole line, delimiter included. The remembered in-line cursor column is updated at the
 * end, except in the empty-document case.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.registers.TextBuffer;
import com.welrirel.viplugineclipse.viimplementation.registers.YankBufferHandler;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;

public class PasteBelow extends Command {

    private final TextBuffer buffer;
    private final int counter;

    public PasteBelow(int counter, String register) {
        this.counter = counter;
        buffer = YankBufferHandler.getInstance().getBuffer(register);
    }

    @Override
    public void execute() {

        if (buffer == null) {
            return;
        }

        String text = TextUtils.multiplyString(buffer.getText(), counter);

        if (document.isEmpty()) {
            if (!buffer.getFullLines()) {
                document.replace(editor.getCaretPosition(), 0, text);
            } else {
                // For full lines in an empty document a newline is put first, so the text starts
                // on the second line while the caret is set to 0.
                document.replace(0, 0, "\n" + text);
                editor.setCaretPosition(0);
            }
            return;
        }

        int pos = editor.getCaretPosition();
        Line line = document.getLineOfOffset(pos);

        Region selectedText = selectionManager.getSelection();
        if (selectedText.getLength() > 0) {
            document.replace(selectedText.getOffset(), selectedText.getLength(), text);
            editor.setCaretPosition(selectedText.getOffset() + text.length() - 1);
            viLayer.switchToCommandMode();
        } else {
            if (!buffer.getFullLines()) {
                // Steps one past the caret character unless the line is empty or the caret already
                // sits at the end of the line's text, e.g. caret 3 on "abcd" pastes at 4, while
                // caret 4 stays at 4.
                if (line.getLengthWithoutDelimiter() != 0 && pos != line.getOffsetEndWithoutDelimiter()) {
                    pos++;
                }

                // Clamped to the document end, e.g. a length of 10 allows at most 10.
                pos = Math.min(pos, document.getLength());
                document.replace(pos, 0, text);
                // The caret lands on the last pasted character.
                editor.setCaretPosition(pos + text.length() - 1);
            } else {
                // On the last line the platform delimiter is put in front, so the pasted text
                // starts after a line break instead of running on from that line.
                if (document.getLinePosOfOffset(pos) == document.getNumberOfLines() - 1) {
                    text = TextUtils.DELIMITER_ON_THIS_PLATFORM + text;
                }

                // getOffsetEnd includes the delimiter, so the text and the caret both go to the
                // start of the following line, which is the first pasted line.
                document.replace(line.getOffsetEnd(), 0, text);
                editor.setCaretPosition(line.getOffsetEnd());
            }
        }
        viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
    }

}
