package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

/**
 * The jumping to the last line action
 * 
 */
public class GotoLastLine extends MotionCommand {

	/**
	 * Create a goto last line action
	 */
	public GotoLastLine() {
		super(1);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		// Lines are 0-based, so the last line index is the line count minus one.
		new GotoLine(this.document.getNumberOfLines() - 1, GotoLine.LINEBEGIN, true).execute();
	}
}
