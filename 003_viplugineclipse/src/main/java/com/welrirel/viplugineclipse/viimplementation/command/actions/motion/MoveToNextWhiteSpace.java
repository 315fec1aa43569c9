/*
 * Moves the caret to just past a whitespace character, repeating the search counter times.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;

public class MoveToNextWhiteSpace extends MotionCommand {

	 public MoveToNextWhiteSpace() {
		super(1);
	}

	public MoveToNextWhiteSpace(final int counter) {
		super(counter);
		this._counter = counter;
	}

	 @Override
	public void execute() {
		final String text = document.get();
		int newCursor = editor.getCaretPosition();
		for (int i = 0; i < _counter; i++) {
			// Each search begins one past the previous hit, so the same whitespace character is
			// not found twice.
			newCursor = TextUtils.getNextWhiteSpace(text, newCursor + 1);
		}
		editor.setCaretPosition(newCursor + 1);
		this.viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
	}
}
