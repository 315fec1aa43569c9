/*
 * Moves the caret right by counter characters, starting from the block selection's end point in
 * visual block mode. The three mode constants decide how the target is limited outside visual
 * modes: stop on the line's last character, stop just past it, or pass over the delimiter to the
 * start of the next line. The caret's in-line position is recorded after the move.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.util.Line;

public class MoveRight extends MotionCommand {

	public static final int STOP_AT_LASTCHAR = 0;
	public static final int STOP_AFTER_LASTCHAR = 1;
	public static final int JUMP_TO_NEXT_LINE = 2;

	private final int _mode;

	public MoveRight(final int counter, final int mode) {
		super(counter);
		this._mode = mode;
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

		// The last valid target is length minus one, so the caret never passes the final
		// character, unless the mode lets it rest one past the last character.
		final boolean mayPassLast = _mode == STOP_AFTER_LASTCHAR && !this.viLayer.isInAnyVisualMode();
		int newPos = Math.min(cursorPos + _counter, mayPassLast ? document.getLength() : document.getLength() - 1);

		final Line startLine = document.getLineOfOffset(cursorPos);

		if (!this.viLayer.isInAnyVisualMode()) {
			// A target inside a delimiter moves on to the next line's start, except on the last
			// line, which has no next line. For example, in "ab\r\nc" from offset 1 with counter
			// 1, target 2 falls on the delimiter and becomes 4.
			if (_mode == JUMP_TO_NEXT_LINE) {
				final int endLinePos = document.getLinePosOfOffset(newPos);
				final Line endLine = document.getLine(endLinePos);
				final int delimiterPos = endLine.getOffsetEndWithoutDelimiter();
				final int delimiterLength = endLine.getDelimiter().length();
				if (endLinePos != document.getNumberOfLines() - 1
						&& newPos >= delimiterPos
						&& newPos < delimiterPos + delimiterLength) {
					newPos = document.getLine(endLinePos + 1).getOffset();

				}
			} else if (_mode == STOP_AT_LASTCHAR) {

				// The target is capped at the starting line's last character, or at its start when
				// the line is empty; a line "abc" at offset 10 caps at 12.
				int end = startLine.getOffsetEndWithoutDelimiter();
				if (startLine.getLengthWithoutDelimiter() != 0) {
					end--;
				}

				newPos = Math.min(newPos, end);
			} else {
				// The remaining mode caps at the offset just after the last character, before the
				// delimiter.
				final int end = startLine.getOffsetEndWithoutDelimiter();
				newPos = Math.min(newPos, end);
			}
		}

		this.editor.setCaretPosition(newPos);
		this.viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
	}
}
