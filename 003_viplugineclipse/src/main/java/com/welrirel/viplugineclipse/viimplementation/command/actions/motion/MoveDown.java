/*
 * Moves the caret down by the counter's number of lines. A single step in mode 1, with the "elvis"
 * preference off and outside visual block mode, goes to the editor's own moveDown. Every other
 * case jumps through GotoLine.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.preferences.PreferenceService;

public class MoveDown extends MotionCommand {

	private final int mode;
	private boolean inVisualMode;

	public MoveDown(final int counter, final int mode, final boolean inVisualMode) {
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
			editor.moveDown(inVisualMode);
		} else {

			int cursorPos = editor.getCaretPosition();
			if (this.viLayer.isInVisualBlockMode()) {
				// In visual block mode the starting line comes from the block selection's end
				// point instead of the caret.
				cursorPos = editor.getBlockSelectionEndPoint();
			}

			new GotoLine(document.getLinePosOfOffset(cursorPos) + _counter,
					mode, false).execute();
		}
	}
}
