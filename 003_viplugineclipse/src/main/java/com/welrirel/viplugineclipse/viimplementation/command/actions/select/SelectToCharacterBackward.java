package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * Selects the counter amount of typed characters,  or the line boundaries depending which one comes first.
 * 
 * 
 */

public class SelectToCharacterBackward extends Command {
	
    private int _counter;
	private final char _ch;
	private final boolean _inclusive;

	public SelectToCharacterBackward(final int _counter, final char ch, final boolean inclusive) {
		this._counter = _counter;
		_ch = ch;
		_inclusive = inclusive;
	}

	@Override
	public void execute() {
		final int cursorPos = editor.getCaretPosition();
		final Line line = document.getLineOfOffset(cursorPos);
		final int offset = line.getOffset();

		// Holds the text from the line start up to, but not including, the caret.
		final String text = document.getText(offset, cursorPos - offset);

		// search backwards from the character before the cursor
		for (int i = text.length() - 1; i >= 0; i--) {
			if (text.charAt(i) == _ch) {
				// _counter is decremented in place. With fewer matches than the count, nothing is
				// selected.
				_counter--;
				if (_counter == 0) {
					if (!_inclusive)
						i++;

					// cursorPos - text.length() is the line offset, so the start is offset + i.
					// Offset 100, caret 105, match at i 2: inclusive gives 102 with length 3,
					// otherwise 103 with length 2.
					selectionManager.setInternalSelection(cursorPos - text.length() + i, text.length() - i);
					return;
				}
			}
		}

	}
}
