/*
 * Pages up by invoking the Eclipse page-up text action once per counter step.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

public class PageUp extends MotionCommand {
	public PageUp(final int counter) {
		super(counter);
	}

	@Override
	public void execute() {

		for (int i = 0; i < _counter; i++) {
			editor.callAction("org.eclipse.ui.edit.text.goto.pageUp");
		}
	}
}
