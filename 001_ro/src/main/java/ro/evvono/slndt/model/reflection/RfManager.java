package ro.evvono.slndt.model.reflection;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * Reflection manager singleton for SLN; its data is stored under the sln_rfdm directory.
 */
public class RfManager extends AbstractRfManager {

	private final static String RFDM_DIR_NAME = "sln_rfdm";

	private static final Object LOCK = new Object();
	private static volatile RfManager instance = null;

	private RfManager() {
		// The manager is started in the constructor, so it is ready by the time getInstance returns
		// it.
		postPluginStart();
	}

	/**
	 * The instance is created on first use; the null check is repeated inside the lock.
	 */
	public static RfManager getInstance() {
		// check for existing instance
		if (instance == null) {
			// lock here to avoid concurrent creations of the instance
			synchronized (LOCK) {
				if (instance == null) {
					instance = new RfManager();
				}
			}
		}
		return instance;
	}

	@Override
	public String getRFDMDirName() {
		return RFDM_DIR_NAME;
	}
	
	@Override
	public IEPluginConfig getPluginConfig() {
		return SLNPluginConfig.getInstance();
	}
	

}
