/*
 * Holds the Objection given to a lazy tree action; the expand/collapse and go-to-start/end
 * argument classes extend it.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.test.Objection;

public class LazyTreeActionArguments {
	Objection objection;

	public LazyTreeActionArguments(Objection objection) {
		this.objection = objection;
	}
	
	public Objection getObjection() {
		return objection;
	}
}
