/*
 * Moves the caret forward to the start of the counter-th blank line, counting only the first line
 * of each run of whitespace-only lines. When there are too few, it moves to the start of the last
 * line.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.util.Line;

public class MoveToNextBlankLine extends MotionCommand {
	public MoveToNextBlankLine(final int counter) {
		super(counter);
	}

	@Override
	public void execute() {
		final int linenr = document.getLinePosOfOffset(editor.getCaretPosition());

		boolean isPreviousLineEmpty = document.getTextOfLinePos(linenr).trim()
				.length() == 0;

		for (int i = linenr + 1; i < document.getNumberOfLines(); i++) {
			final Line line = document.getLine(i);
			final String lineText = document.getTextOfLine(line).trim();
			if (lineText.length() == 0) {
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

		editor.setCaretPosition(document.getLine(document.getNumberOfLines() - 1).getOffset());
	}
}
