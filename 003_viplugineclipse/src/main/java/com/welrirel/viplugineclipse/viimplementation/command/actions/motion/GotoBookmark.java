package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.command.actions.scroll.CenterLine;

/**
 * Action for going to a certain bookmark and scrolling to it
 */
public class GotoBookmark extends Command {
	/**
	 * Goto line bookmark
	 */
	public static final int LINE = 0;
	/**
	 * Goto character bookmark
	 */
	public static final int CHARACTER = 1;

	private final String _name;
	private final int _type;

	/**
	 * @param name Name
	 * @param type Type
	 */
	public GotoBookmark(final String name, final int type) {
		this._name = name;
		this._type = type;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		// Jump first so the following steps act on the bookmarked position.
		this.viLayer.getBookmarkHandler().goTo(this._name);

		// A line bookmark moves to the line begin; any other type keeps the exact stored position.
		if (this._type == LINE) {
			new MoveToLineBegin().execute();
		}

		// Centering runs last, after the caret has reached its final place.
		new CenterLine().execute();
	}

}
