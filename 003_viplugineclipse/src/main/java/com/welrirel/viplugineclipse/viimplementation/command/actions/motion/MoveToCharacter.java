/*
 * Moves the caret to an occurrence of a character by running the forward or backward
 * select-to-character action and reading the resulting selection from the selection manager.
 * Forward takes the selection's last offset and backward takes its first. The caret moves only
 * when the selection is non-empty, and the internal selection is then collapsed to the caret.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToCharacter;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectToCharacterBackward;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

public class MoveToCharacter extends MotionCommand {
	public static final int FORWARD = 0;
	public static final int BACKWARD = 1;

	private final char _ch;
	private final boolean _inclusive;
	private final int _direction;

	public MoveToCharacter(final int counter, final char ch,
			final boolean inclusive, final int direction) {
		super(counter);
		this._ch = ch;
		this._inclusive = inclusive;
		this._direction = direction;
	}

	@Override
	public void execute() {

		int newPos;

		if (_direction == FORWARD) {
			final SelectToCharacter selectAction = new SelectToCharacter(
					_counter, _ch, _inclusive);
			selectAction.execute();
			Region selection = selectionManager.getSelection();
			// This gives the last offset inside the selection; offset 5 with length 3 gives 7.
			newPos = selection.getOffset() + selection.getLength() - 1;
		} else {
			final SelectToCharacterBackward selectAction = new SelectToCharacterBackward(
					_counter, _ch, _inclusive);
			selectAction.execute();
			Region selection = selectionManager.getSelection();
			newPos = selection.getOffset();
		}

		Region selection = selectionManager.getSelection();
		// With an empty selection the caret is not moved and the selection stays as the select
		// action set it.
		if (selection.getLength() != 0) {
			editor.setCaretPosition(newPos);
			// Collapses the selection to zero length at the caret so that only the motion remains.
			selectionManager.setInternalSelection(newPos, 0);
			viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
		}
	}
}
