/*
 * Switches the current vi layer into insert mode.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

public class SwitchToInsertModeCommand extends Command {

	@Override
	public void execute() {
		viLayer.switchToInsertMode();
	}
}
