/*
 * Walks upward from the caret's line to the start of the counter-th blank line above, counting
 * each run of whitespace-only lines once. When there are too few, it falls back to offset 0.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.util.Line;

public class MoveToPreviousBlankLine extends MotionCommand {
	public MoveToPreviousBlankLine(final int counter) {
		super(counter);
	}

	@Override
	public void execute() {
		final int linenr = document.getLinePosOfOffset(editor.getCaretPosition());

		boolean isPreviousLineEmpty = document.getTextOfLinePos(linenr).trim()
				.length() == 0;

		for (int i = linenr - 1; i >= 0; i--) {
			final Line line = document.getLine(i);
			final String lineText = document.getTextOfLine(line).trim();
			if (lineText.length() == 0) {
				// Because lines are visited upward, a run counts at its lowest line, and a run
				// that holds the starting line is skipped.
				if (!isPreviousLineEmpty) {
					_counter--;
					if (_counter == 0) {
						editor.setCaretPosition(line.getOffset());
						return;
					}
				}
				isPreviousLineEmpty = true;
			} else {
				isPreviousLineEmpty = false;
			}
		}
		editor.setCaretPosition(0);
	}
}
