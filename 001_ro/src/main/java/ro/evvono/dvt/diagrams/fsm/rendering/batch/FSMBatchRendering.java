/*
 * Subclass of FSMGUIRendering that adds nothing and behaves exactly as its parent.
 */
package ro.evvono.dvt.diagrams.fsm.rendering.batch;

import ro.evvono.dvt.diagrams.fsm.rendering.gui.FSMGUIRendering;

public class FSMBatchRendering extends FSMGUIRendering {

	public FSMBatchRendering() {
		super();
	}

}
