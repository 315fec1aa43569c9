/*
 * Pastes a register's text, multiplied by counter through TextUtils.multiplyString, before the
 * caret. A non-empty selection is simply replaced and the editor returns to command mode.
 * Character-wise text goes in at the caret, and full-line text goes in at the start of the caret's
 * line so that it lands above that line. Except for the empty-document case, the remembered
 * in-line cursor column is updated at the end.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.registers.TextBuffer;
import com.welrirel.viplugineclipse.viimplementation.registers.YankBufferHandler;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;

public class PasteAbove extends Command {

    private final TextBuffer buffer;

    private final int counter;

    public PasteAbove(int counter, String register) {
        this.counter = counter;
        // Looked up once, when the command is built; if the lookup gave null, execute does
        // nothing.
        buffer = YankBufferHandler.getInstance().getBuffer(register);
    }

    @Override
    public void execute() {

        if (buffer == null) {
            return;
        }

        String text = TextUtils.multiplyString(buffer.getText(), counter);
        Region selectedText = selectionManager.getSelection();
        if (selectedText.getLength() > 0) {
            document.replace(selectedText.getOffset(), selectedText.getLength(), text);
            // The caret lands on the last pasted character, at offset plus length minus one, e.g.
            // "abc" at 10 puts it at 12.
            editor.setCaretPosition(selectedText.getOffset() + text.length() - 1);
            viLayer.switchToCommandMode();
        } else {
            if (!buffer.getFullLines()) {
                document.replace(editor.getCaretPosition(), 0, text);
                // The caret position is counted from the selection offset, so it ends on the last
                // inserted character only when that offset equals the caret.
                editor.setCaretPosition(selectedText.getOffset() + text.length() - 1);
            } else {
                // Full-line text is made to end with a delimiter so the original line starts on
                // its own line after the pasted block.
                if (!TextUtils.endsWithDelimiter(text)) {
                    text += document.getStandardDelimiter();
                }

                if (document.isEmpty()) {
                    // An empty document receives the text plus a newline, with the caret at 0.
                    document.replace(0, 0, text + "\n");
                    editor.setCaretPosition(0);
                    return;
                }

                Line line = document.getLineOfOffset(editor.getCaretPosition());
                String delim = line.getDelimiter();

                // If the text does not already end with this line's own delimiter (for example a
                // different line ending), that delimiter is put in front of the text before
                // inserting.
                if (text.endsWith(delim)) {
                    delim = "";
                }

                int pos = line.getOffset();
                text = delim + text;
                document.replace(pos, 0, text);
                // line still holds its offset from before the insert, and that offset is now the
                // start of the pasted block.
                editor.setCaretPosition(line.getOffset());
            }
        }
        viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();

    }

}
