/*
 * Moves the caret up by the counter's number of lines. A single step in mode 1, with the "elvis"
 * preference off and outside visual block mode, goes to the editor's moveUp. All other cases jump
 * through GotoLine.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.preferences.PreferenceService;

public class MoveUp extends MotionCommand {

	private final int mode;
	private boolean inVisualMode;

	public MoveUp(final int counter, final int mode, final boolean inVisualMode) {
		super(counter);
		this.mode = mode;
		this.inVisualMode = inVisualMode;
	}

	@Override
	public void execute() {

		final boolean elvis = PreferenceService.getInstance().getBoolean(
				"elvis");
		if (_counter == 1 && mode == 1
				&& !elvis && !this.viLayer.isInVisualBlockMode()) {
			editor.moveUp(inVisualMode);
		} else {
			int cursorPos = editor.getCaretPosition();
			if (this.viLayer.isInVisualBlockMode()) {
				// In visual block mode the starting line comes from the block selection's end
				// point.
				cursorPos = editor.getBlockSelectionEndPoint();
			}

			new GotoLine(document.getLinePosOfOffset(cursorPos) - _counter,
					mode, false).execute();
		}
	}
}
