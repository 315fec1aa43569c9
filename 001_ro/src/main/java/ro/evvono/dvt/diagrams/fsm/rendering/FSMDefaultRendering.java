package ro.evvono.dvt.diagrams.fsm.rendering;

import ro.evvono.dvt.diagrams.fsm.rendering.batch.FSMDefaultBatchRendering;
import ro.evvono.dvt.diagrams.fsm.rendering.gui.FSMDefaultGUIRendering;

/**
 * Default implementation for rendering interface. Used when the FSMRendering
 * implementation provides no value.
 */
public abstract class FSMDefaultRendering implements IFSMRendering {
	/** The singleton instance of the default rendering implementation. */
	private static FSMDefaultRendering instance;
	
	/** Defines the mode in which the factory is instantiated. */
	private static boolean batchMode = false;
	
	/**
	 * The first call fixes the implementation; batchMode is read only while instance is null, so
	 * changing it later has no effect.
	 */
	public static FSMDefaultRendering getInstance() {
		// Locking on the class keeps concurrent first calls from creating two instances.
		synchronized (FSMDefaultRendering.class) {
			if(instance == null) {
				if(batchMode) {
					instance = new FSMDefaultBatchRendering();
				} else {
					instance = new FSMDefaultGUIRendering();
				}
			} 
		}
		return instance;
	}
}
