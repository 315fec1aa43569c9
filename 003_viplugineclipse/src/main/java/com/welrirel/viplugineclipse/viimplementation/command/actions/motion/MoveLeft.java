/*
 * Moves the caret left by counter characters and never goes below offset 0. In visual block mode
 * it starts from the block selection's end point. Outside visual modes the caret either stays
 * within its starting line or, in jump mode, may cross into the previous line but is kept off that
 * line's delimiter.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.util.Line;

public class MoveLeft extends MotionCommand {

	private final boolean jump;

	public MoveLeft(final int counter, final boolean jump) {
		super(counter);
		this.jump = jump;
	}

	@Override
	public void execute() {

		if (document.isEmpty()) {
			return;
		}

		int cursorPos = editor.getCaretPosition();
		if (this.viLayer.isInVisualBlockMode()) {
			cursorPos = editor.getBlockSelectionEndPoint();
		}

		int newPos = Math.max(0, cursorPos - _counter);

		if (!this.viLayer.isInAnyVisualMode()) {
			if (jump) {
				final int endLinePos = document.getLinePosOfOffset(newPos);
				final Line endLine = document.getLine(endLinePos);
				final int delimiterPos = endLine.getOffsetEndWithoutDelimiter();
				final int delimiterLength = endLine.getDelimiter().length();
				// A target inside the line delimiter moves to the line's last character, or to the
				// line start when the line is empty. For example, on line "ab\n" at offset 0, a
				// target of 2 becomes 1.
				if (newPos >= delimiterPos
						&& newPos < delimiterPos + delimiterLength) {
					newPos = endLine.getOffsetEndWithoutDelimiter() - 1;
					if (endLine.getLengthWithoutDelimiter() == 0) {
						newPos++;
					}
				}
			} else {
				final int startLineOffset = document.getLineOfOffset(cursorPos)
						.getOffset();
				// Without jump, the caret stops at the start of the line it started on.
				newPos = Math.max(newPos, startLineOffset);
			}
		}

		this.editor.setCaretPosition(newPos);
		this.viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
	}
}
