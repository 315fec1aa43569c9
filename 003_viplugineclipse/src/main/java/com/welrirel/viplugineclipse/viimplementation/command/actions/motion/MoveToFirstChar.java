/*
 * Moves the caret to the first visible character of its current line, or to the line start when
 * the first visible character found lies on a later line.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;

public class MoveToFirstChar extends MotionCommand {
	public MoveToFirstChar() {
		super(1);
	}

	@Override
	public void execute() {
		final Line line = document.getLineOfOffset(editor.getCaretPosition());
		final int firstChar = TextUtils.getFirstVisibleCharacter(
				document.get(), line.getOffset());
		// A result of -1 leaves both the caret and its recorded in-line position untouched.
		if (firstChar != -1) {
			final Line firstCharLine = document.getLineOfOffset(firstChar);
			if (firstCharLine.getOffset() == line.getOffset()) {
				editor.setCaretPosition(firstChar);
			} else {
				editor.setCaretPosition(line.getOffset());
			}
			this.viLayer.getCursorInLinePosition()
					.setCurrentCursorInLinePosition();
		}
	}
}
