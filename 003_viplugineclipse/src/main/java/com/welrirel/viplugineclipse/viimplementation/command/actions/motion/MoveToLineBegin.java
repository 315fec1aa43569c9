/*
 * Sends the caret's current line to GotoLine with mode 0, then records the new in-line position.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

public class MoveToLineBegin extends MotionCommand {
	public MoveToLineBegin() {
		super(1);
	}

	@Override
	public void execute() {

		new GotoLine(document.getLinePosOfOffset(editor.getCaretPosition()),
				0, false).execute();
		this.viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
	}
}
