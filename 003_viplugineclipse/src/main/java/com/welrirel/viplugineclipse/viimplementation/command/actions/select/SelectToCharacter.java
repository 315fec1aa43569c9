package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;

/**
 * Selects the counter amount of typed characters,  or the line boundaries depending which one comes first.
 * 
 * 
 */

public class SelectToCharacter extends Command {
	
    private final int _counter;
	private final char _ch;
	private final boolean _inclusive;

	public SelectToCharacter(final int counter, final char ch, final boolean inclusive) {
		_counter = counter;
		_ch = ch;
		_inclusive = inclusive;
	}

	@Override
	public void execute() {
		int counter = _counter;
		
		final int cursorPos = editor.getCaretPosition();
		// The search is limited to the caret's line, excluding the delimiter.
		final int offset = document.getLineOfOffset(cursorPos).getOffsetEndWithoutDelimiter();

		final String text = document.getText(cursorPos, offset - cursorPos);

		// yes, must start at 1 since it does not make sense to
		// select nothing on the cursor position
		for (int i = 1; i < text.length(); i++) {
			if (text.charAt(i) == _ch) {
				counter--;
				if (counter == 0) {
					// At this point i is the length up to the match. Inclusive adds one to cover
					// the match. In "a,b,c" with ',' and count 2, i is 3, or 4 when inclusive.
					if (_inclusive)
						i++;

					selectionManager.setInternalSelection(cursorPos, i);
					// With fewer matches than the count, no selection is made.
					return;
				}
			}
		}

	}
}
