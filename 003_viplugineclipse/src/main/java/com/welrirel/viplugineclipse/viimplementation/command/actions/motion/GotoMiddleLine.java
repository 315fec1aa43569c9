package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

/**
 * The jumping to the middle line action
 * 
 */
public class GotoMiddleLine extends MotionCommand {
	/**
	 * @param counter
	 *            {@inheritDoc}
	 */
	public GotoMiddleLine(final int counter) {
		super(counter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		// Integer division rounds down; top 10 and bottom 41 give line 25. The counter is not
		// used.
		int middle = this.editor.getTopIndex() + this.editor.getBottomIndex();
		middle /= 2;
		new GotoLine(middle, GotoLine.FIRSTCHAR, true).execute();
	}
}
