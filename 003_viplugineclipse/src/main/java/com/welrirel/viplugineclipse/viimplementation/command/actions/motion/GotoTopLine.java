package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

/**
 * The jumping to the top line action
 * 
 */
public class GotoTopLine extends MotionCommand {
	/**
	 * @param counter
	 *            {@inheritDoc}
	 */
	public GotoTopLine(final int counter) {
		super(counter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		// Counter n targets the line n - 1 below the top visible line; top 10 with counter 1 gives
		// line 10.
		new GotoLine(this.editor.getTopIndex() + this._counter - 1, GotoLine.FIRSTCHAR, true).execute();
	}
}
