package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

/**
 * The half page moving up action
 * 
 */
public class HalfPageUp extends MotionCommand {
	/**
	 * @param counter
	 *            {@inheritDoc}
	 */
	public HalfPageUp(final int counter) {
		super(counter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		final int jumpLines = (this.editor.getBottomIndex() - this.editor.getTopIndex()) / 2;
		final int line = this.document.getLinePosOfOffset(this.editor.getCaretPosition());
		// A negative target is clamped to line 0 by GotoLine.
		new GotoLine(line - jumpLines, GotoLine.LINEBEGIN, false).execute();
		this.editor.callAction("org.eclipse.ui.edit.text.recenter"); //$NON-NLS-1$
	}
}
