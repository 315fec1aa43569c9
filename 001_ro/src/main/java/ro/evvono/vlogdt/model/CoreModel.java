package ro.evvono.vlogdt.model;

/**
 * 
 * @purpose Wrapper for the model classes 
 */
public class CoreModel {
	/**
	 * The instance is volatile, so a thread that sees a non-null value also sees a fully
	 * constructed object.
	 */
	private static volatile CoreModel fInstance;

	private CoreModel() {
	}

	/**
	 * Synchronization object
	 */
	private final static Object fSyncInstance = new Object();

	/**
	 * Get the class instance
	 * 
	 * @return The class instance
	 */
	public static CoreModel getInstance() {

		if (fInstance == null) {
			synchronized (fSyncInstance) {
				fInstance = new CoreModel();
			}
		}
		return fInstance;
	}

	/**
	 * Model state lives in the VlogModelManager singleton; this wrapper holds none of its own.
	 */
	public VlogModelManager getVlogModelManager() {
		return VlogModelManager.getInstance();
	}

	public IVlogModel getVlogModel() {
		return getVlogModelManager().getModel();
	}

}
