package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;

/**
 * Abstract class for motion commands
 */
public abstract class MotionCommand extends Command {
	/**
	 * The number to use
	 */
	protected int _counter;
	/**
	 * Whether or not the motion has already updated the visual selection itself
	 */
	protected boolean alreadyUpdatedVisualSelection = false;

	/**
	 * @param counter
	 *            to use
	 */
	public MotionCommand(final int counter) {
		this._counter = counter;
	}

	/**
	 * Returns whether or not the motion has already updated the visual selection
	 * itself
	 * 
	 * @return The true if the visual selection does not need to be updated
	 */
	public boolean hasAlreadyUpdatedVisualSelection() {
		return this.alreadyUpdatedVisualSelection;
	}
}
