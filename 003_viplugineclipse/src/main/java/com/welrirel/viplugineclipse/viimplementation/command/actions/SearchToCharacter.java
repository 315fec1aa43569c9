/*
 * Selects from the caret to the counter-th later occurrence of a character on the caret's line,
 * either including that character or stopping just before it. If the line holds too few
 * occurrences, nothing changes.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * finds a character in this line
 * 
 */
public class SearchToCharacter extends Command {
	private int _counter;
	private final char _ch;
	private final boolean _inclusive;

	public SearchToCharacter(int counter, char ch, boolean inclusive) {
		_counter = counter;
		_ch = ch;
		_inclusive = inclusive;
	}

	@Override
	public void execute() {
		int cursorPos = editor.getCaretPosition();
		Line line = document.getLineOfOffset(cursorPos);
		int offset = line.getOffset();
		int length = line.getLength();
		// Text from the caret to the end of its line.
		String text = document.getText(cursorPos, offset + length - cursorPos);

		// don't find character under cursor
		for (int i = 1; i < text.length(); i++) {
			if (text.charAt(i) == _ch) {
				_counter--;
				if (_counter == 0) {
					// For "abab" with the caret on the first 'a', searching 'b' once finds i = 1.
					// With inclusive, i becomes 2 before it is passed as the second argument.
					if (_inclusive)
						++i;

					selectionManager.setInternalSelection(cursorPos, i);
					return;
				}
			}
		}
	}

}
