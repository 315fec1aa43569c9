package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

/**
 * Changes the case of the selected text in place; the caret is left where it is.
 */
public class ChangeCaseSelection extends Command {

	public static final int UPPER_CASE = 0;
	public static final int LOWER_CASE = 1;
	public static final int INVERT_CASE = 2;

	private final int _mode;

	/**
	 * @param mode 0 = upper case, 1 = lower case, 2 = invert case
	 */
	public ChangeCaseSelection(int mode) {
		_mode = mode;
	}

	@Override
	public void execute() {
		Region selection = selectionManager.getSelection();
		// An empty or negative-length selection leaves the document unchanged.
		if (selection.getLength() <= 0) {
			return;
		}
		String text = document.getText(selection.getOffset(), selection.getLength());
		StringBuilder changed = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// Any mode other than 0 or 1 inverts the case.
			if (_mode == UPPER_CASE) {
				changed.append(Character.toUpperCase(ch));
			} else if (_mode == LOWER_CASE) {
				changed.append(Character.toLowerCase(ch));
			} else if (Character.isUpperCase(ch)) {
				changed.append(Character.toLowerCase(ch));
			} else {
				changed.append(Character.toUpperCase(ch));
			}
		}
		// Case is mapped one char at a time, so the new text has the same length and still fits
		// the selection.
		document.replace(selection.getOffset(), selection.getLength(), changed.toString());
	}
}
