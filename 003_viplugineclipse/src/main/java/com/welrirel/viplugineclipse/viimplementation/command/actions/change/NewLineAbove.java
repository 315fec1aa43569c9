/*
 * Opens an empty line above the caret's line and puts the caret on it. When asked, it first tries
 * the editor's new-line-above action; if expand-tab is on, each tab in the resulting line becomes
 * shiftwidth spaces. If that action is not used or reports failure, the command inserts the line
 * itself and copies the current line's leading whitespace.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;

public class NewLineAbove extends Command {

    private final boolean _useEclipseAction;

    public NewLineAbove(boolean useEclipseAction) {
        _useEclipseAction = useEclipseAction;
    }


    @Override
    public void execute() {

        if (_useEclipseAction) {
            boolean successfull = editor.callAction("NEW_LINE_ABOVE");
            if (successfull) {
                // Runs only after a successful editor action, e.g. shiftwidth 4 turns "\t\t" into
                // eight spaces.
                if (PreferenceService.getInstance().isSpacesForTabes()) {
                    Line line = document.getLineOfOffset(editor.getCaretPosition());
                    String text = document.getText(line.getOffset(), line.getLengthWithoutDelimiter());
                    int shiftwidth = PreferenceService.getInstance().getInt("shiftwidth");
                    text = text.replaceAll("\t", TextUtils.multiplyString(" ", shiftwidth));
                    document.replace(line.getOffset(), line.getLengthWithoutDelimiter(), text);
                }
                return;
            }
        }


        if (document.isEmpty()) {
            // An empty document gets a single newline, and the caret goes to offset 0, the start
            // of the new first line.
            document.replace(0, 0, "\n");
            editor.setCaretPosition(0);
            return;
        }

        Line line = document.getLineOfOffset(editor.getCaretPosition());
        String delim = line.getDelimiter();

        String whiteSpace = "";
        // The indent is the text before the first visible character; a result of -1 leaves it
        // empty.
        int smartPos = TextUtils.getFirstVisibleCharacter(document.getText(line.getOffset(), line.getLength()), 0);
        if (smartPos != -1) {
            whiteSpace = document.getText(line.getOffset(), smartPos);
        }

        int pos = line.getOffset();
        // Inserting the indent plus the line's own delimiter at the line start pushes the current
        // line down, so the new line takes its old line number.
        document.replace(pos, 0, whiteSpace + delim);
        Line newLine = document.getLineOfOffset(pos);
        // The caret goes to the end of the copied indent on the new line.
        editor.setCaretPosition(newLine.getOffsetEndWithoutDelimiter());
    }

}
