package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

/**
 * The moving to the bottom line action
 * 
 */
public class GotoBottomLine extends MotionCommand {
	/**
	 * @param counter
	 *            {@inheritDoc}
	 */
	public GotoBottomLine(final int counter) {
		super(counter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		// Counter n targets n - 1 lines above the bottom visible line; bottom 40 with counter 3
		// gives line 38. GotoLine clamps the result.
		new GotoLine(this.editor.getBottomIndex() - this._counter + 1, GotoLine.FIRSTCHAR, true).execute();
	}
}
