/*
 * Moves the caret down by half the visible rows to the start of that line, without saving a jump,
 * then recenters the view. For example, top 10 and bottom 41 give 15 lines; GotoLine clamps a
 * target beyond the last line.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

/**
 * The half page moving down action
 * 
 */
public class HalfPageDown extends MotionCommand {
	/**
	 * @param counter
	 *            {@inheritDoc}
	 */
	public HalfPageDown(final int counter) {
		super(counter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		int jumpLines = (this.editor.getBottomIndex() - this.editor.getTopIndex()) / 2;
		final int line = this.document.getLinePosOfOffset(this.editor.getCaretPosition());
		new GotoLine(line + jumpLines, GotoLine.LINEBEGIN, false).execute();
		this.editor.callAction("org.eclipse.ui.edit.text.recenter"); //$NON-NLS-1$
	}
}
