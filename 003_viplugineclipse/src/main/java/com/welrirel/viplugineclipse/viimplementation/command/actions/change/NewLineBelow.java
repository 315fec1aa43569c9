/*
 * Opens a new line below the caret's line and places the caret on it. This can go through the
 * editor's new-line-below action, with tabs expanded to shiftwidth spaces when expand-tab is set.
 * Without that action, or when it reports failure, the document's standard delimiter is inserted
 * at the end of the current line's text, followed by that line's leading whitespace.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;

public class NewLineBelow extends Command {

    private final boolean _useEclipseAction;

    public NewLineBelow(boolean useEclipseAction) {
        _useEclipseAction = useEclipseAction;
    }

    @Override
    public void execute() {

        if (_useEclipseAction) {
            boolean successful = editor.callAction("NEW_LINE_BELOW");
            if (successful) {
                if (PreferenceService.getInstance().isSpacesForTabes()) {
                    Line line = document.getLineOfOffset(editor.getCaretPosition());
                    String text = document.getText(line.getOffset(), line.getLengthWithoutDelimiter());
                    int shiftwidth = PreferenceService.getInstance().getInt("shiftwidth");
                    // Each tab becomes shiftwidth spaces, e.g. shiftwidth 2 turns "\t" into two
                    // spaces.
                    text = text.replaceAll("\t", TextUtils.multiplyString(" ", shiftwidth));
                    document.replace(line.getOffset(), line.getLengthWithoutDelimiter(), text);
                }
                return;
            }
        }

        if (document.isEmpty()) {
            // An empty document gets the standard delimiter plus a space, and the caret goes just
            // before that space, which is the start of the second line.
            document.replace(0, 0, document.getStandardDelimiter() + " ");
            editor.setCaretPosition(document.get().length() - 1);
            return;
        }

        String whiteSpace = "";

        Line line = document.getLineOfOffset(editor.getCaretPosition());

        // Copies the leading whitespace up to the first visible character; -1 leaves it empty.
        int smartPos = TextUtils.getFirstVisibleCharacter(document.getText(line.getOffset(), line.getLength()), 0);
        if (smartPos != -1) {
            whiteSpace = document.getText(line.getOffset(), smartPos);
        }

        // Inserting before the delimiter keeps the original delimiter after the new line, e.g. "
        // foo\n" at offset 0 becomes "  foo\n  \n" with the caret at 8, after the copied indent.
        int pos = line.getOffsetEndWithoutDelimiter();
        String text = document.getStandardDelimiter() + whiteSpace;
        document.replace(pos, 0, text);
        editor.setCaretPosition(pos + text.length());
    }

}
