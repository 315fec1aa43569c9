/*
 * Subclass of FSMDefaultGUIRendering that declares no members of its own and inherits all of its
 * behavior.
 */
package ro.evvono.dvt.diagrams.fsm.rendering.batch;

import ro.evvono.dvt.diagrams.fsm.rendering.gui.FSMDefaultGUIRendering;

public class FSMDefaultBatchRendering extends FSMDefaultGUIRendering {

	public FSMDefaultBatchRendering() {
		super();
	}

}
