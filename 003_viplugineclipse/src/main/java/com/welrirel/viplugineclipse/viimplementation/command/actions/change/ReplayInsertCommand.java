package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;

/**
 * This Command is necessary to perform a replay for the insert mode.
 * The difference to InsertString command is, that the inserted text can contain some special characters or such, that we need to
 * post process them.
 */
public class ReplayInsertCommand extends Command {

    /**
     * Control codes recorded during insert mode: 127 is DELETE and 8 is BACKSPACE.
     */
    private static char DELETE = 127;
    private static char BACKSPACE = 8;

    public final static int INSERTMODE = 0;
    public final static int REPLACEMODE = 1;

    private final String _insertText;
    private final int _mode;

    public ReplayInsertCommand(String text, int mode) {
        _insertText = text;
        _mode = mode;
    }

    @Override
    public void execute() {

        // cleanup text from replay
        // remove entries with DELETE and BACKSPACE char

        String text = cleanupInputText(_insertText);

        if (_mode == INSERTMODE) {
            document.replace(editor.getCaretPosition(), 0, text);
        } else {
            // Replace mode overwrites as many characters as the cleaned text has.
            document.replace(editor.getCaretPosition(), text.length(), text);
        }
        // The caret ends just after the replayed text.
        editor.setCaretPosition(editor.getCaretPosition() + text.length());

    }

    /**
     * Applies recorded DELETE and BACKSPACE codes. DELETE drops the following character. BACKSPACE
     * drops the last kept character, or the document character before the caret when none is kept
     * yet. Example: "ab" + BACKSPACE + "c" gives "ac".
     */
    private String cleanupInputText(String text) {
        StringBuffer cleanedText = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == DELETE) {
                // delete char -> remove next char
                // 127 is not a normal character like "~" (126)
                i++;
            } else if (ch == BACKSPACE) {
                // backspace -> check if last char can get removed
                if (cleanedText.length() > 0) {
                    cleanedText.deleteCharAt(cleanedText.length() - 1);
                } else {
                    // A backspace with nothing kept edits the document directly, before the text
                    // is inserted.
                    if (editor.getCaretPosition() - 1 > 0) {
                        document.replace(editor.getCaretPosition() - 1, 1, "");
                    }
                }
            } else {
                cleanedText.append(ch);
            }
        }
        return cleanedText.toString();
    }

}
