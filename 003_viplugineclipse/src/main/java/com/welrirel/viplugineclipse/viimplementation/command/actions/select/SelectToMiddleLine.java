package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;

/**
 * This method selects all lines between the current position and the line shown by the editor in
 * the middle.
 * 
 * 
 */

public class SelectToMiddleLine extends Command {

	@Override
	public void execute() {
		final int cursorPos = editor.getCaretPosition();

		final int startLinePos = document.getLinePosOfOffset(cursorPos);

		// Integer average of the top and bottom indices. Top 10 and bottom 39 give 24.
		int endLinePos = editor.getTopIndex() + editor.getBottomIndex();
		endLinePos /= 2;

		// Same count rules as selecting to a line: below passes the difference, at or above passes
		// one more via UP.
		if (startLinePos < endLinePos) {
			final SelectLines cmd = new SelectLines(endLinePos
					- startLinePos, SelectLines.DOWN, true);
			cmd.execute();
		} else {
			final SelectLines cmd = new SelectLines(startLinePos
					- endLinePos + 1, SelectLines.UP, true);
			cmd.execute();
		}
	}
}
