/*
 * Arguments for moving to the start or end of the tree: true selects the start, false the end,
 * plus the inherited Objection.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.test.Objection;

public class LazyTreeGoToStartEndOfTreeActionArguments extends LazyTreeActionArguments {

	private boolean atStart;
	public LazyTreeGoToStartEndOfTreeActionArguments(boolean atStart, Objection objection) {
		super(objection);
		this.atStart = atStart;
	}
	
	public boolean getAtStart() {
		return atStart;
	}
		
	
}
