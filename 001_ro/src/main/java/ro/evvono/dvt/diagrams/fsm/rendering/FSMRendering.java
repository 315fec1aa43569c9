package ro.evvono.dvt.diagrams.fsm.rendering;

import ro.evvono.dvt.diagrams.fsm.rendering.batch.FSMBatchRendering;
import ro.evvono.dvt.diagrams.fsm.rendering.gui.FSMGUIRendering;

/**
 * Main singleton implementation for FSM Rendering interface. Use this class to retrieve
 * styles used to render different nodes and connections between them. 
 * <P>
 * Properties can be queried by specifying a state/transition as parameter. No further 
 * details regarding the state need to be specified.
 */
public abstract class FSMRendering implements IFSMRendering {
	/** The singleton instance of the FSMRendering implementation. */
	private static FSMRendering instance;
	/** Defines the mode in which the factory is instantiated. */
	private static boolean batchMode = false;
	
	/**
	 * The mode is chosen once, on the first call; later calls return the same instance whatever
	 * batchMode is then.
	 */
	public static FSMRendering getInstance() {
		// Creation and the null check run under the class lock so only one instance is ever
		// created.
		synchronized (FSMRendering.class) {
			if(instance == null) {
				if(batchMode) {
					instance = new FSMBatchRendering();
				} else {
					instance = new FSMGUIRendering();
				}
			} 
		}
		return instance;
	}
}
