package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.util.Line;

public class MoveToLineEnd extends MotionCommand {

	private final boolean _beyondLastCharacter;

	/**
	 * @param beyondLastCharacter
	 *            move cursor one position beyond the last character of the
	 *            line
	 */
	public MoveToLineEnd(final boolean beyondLastCharacter) {
		super(1);
		this._beyondLastCharacter = beyondLastCharacter;
	}

	@Override
	public void execute() {

		if (document.isEmpty()) {
			return;
		}

		final Line line = document.getLineOfOffset(editor.getCaretPosition());
		// Offset of the last character; for an empty line the caret stays at the line start.
		int pos = line.getOffset() + line.getLengthWithoutDelimiter() - 1;
		if (_beyondLastCharacter || line.getLengthWithoutDelimiter() == 0) {
			pos++;
		}
		editor.setCaretPosition(pos);
		this.viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
	}
}
